package com.baidu.nplatform.comapi.basestruct;

/** Stand-in for the navigation SDK's map point: longitude and latitude in 1e-6 degrees. */
public class GeoPoint {
	private final int lon;
	private final int lat;

	public GeoPoint(int longitudeE6, int latitudeE6) {
		lon = longitudeE6;
		lat = latitudeE6;
	}

	public int getLongitudeE6() {
		return lon;
	}

	public int getLatitudeE6() {
		return lat;
	}
}
