package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/** Stand-in for the navigation SDK's route-guide point handler: keeps the via point and end point given. */
public class b {
	private static final b INSTANCE = new b();
	public GeoPoint viaPoint;
	public GeoPoint endPoint;

	public static b a() {
		return INSTANCE;
	}

	public void a(GeoPoint p) {
		viaPoint = p;
	}

	public void b(GeoPoint p) {
		endPoint = p;
	}
}
