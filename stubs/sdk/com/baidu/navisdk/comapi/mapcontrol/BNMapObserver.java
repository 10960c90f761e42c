package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;

/** Stand-in for the navigation SDK's map observer: gets the map's events (mode, action, data). */
public interface BNMapObserver {
	void update(BNSubject subject, int mode, int action, Object obj);
}
