package com.baidu.navisdk.comapi.base;

import java.util.ArrayList;
import java.util.List;

import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

/** Stand-in for the navigation SDK's observable subject: keeps observers and sends them events. */
public class BNSubject {
	private final List<BNMapObserver> observers = new ArrayList<BNMapObserver>();

	public void addObserver(BNMapObserver o) {
		if (!observers.contains(o)) {
			observers.add(o);
		}
	}

	public void deleteObserver(BNMapObserver o) {
		observers.remove(o);
	}

	public void notifyObservers(int mode, int action, Object obj) {
		for (BNMapObserver o : new ArrayList<BNMapObserver>(observers)) {
			o.update(this, mode, action, obj);
		}
	}
}
