package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the navigation SDK's map controller: a flat map whose screen origin is at 116.4E,
 * 39.9N, one pixel being 1e-4 degree (x east, y south).
 */
public class BNMapController extends BNSubject {
	private static final BNMapController INSTANCE = new BNMapController();

	public static BNMapController getInstance() {
		return INSTANCE;
	}

	public BNMapController getMapController() {
		return this;
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint(116400000 + x * 100, 39900000 - y * 100);
	}
}
