package com.quavalor.base.util.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Where the user is (province, city, block, coordinates from the last location fix) and the city
 * picked for searching; the picked city is the selected one.
 */
public class Location {
	private static final Location instance = new Location();
	/**
	 * These are empty until a fix is geocoded. The Address getters may then store null.
	 */
	private String pro = "", city = "", block = "", cityCode = "", finalCityCode = "";
	private double lng, lat;

	public static Location getInstance() {
		return instance;
	}

	public String getPro() {
		return pro;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBlock() {
		return block;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getFinalCityCode() {
		return finalCityCode;
	}

	public void setFinalCityCode(String finalCityCode) {
		this.finalCityCode = finalCityCode;
	}

	/**
	 * The selected code and area are the same fields that setCityCode and setCity write.
	 */
	public String getSelectedCode() {
		return cityCode;
	}

	public String getSelectedArea() {
		return city;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	/**
	 * Takes the host's last known position, names its province, city and block, and tells the app
	 * with the "com.sky.location" broadcast. Without a position (or the permission) nothing changes.
	 */
	public void locate(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are tried. The first one with a last known fix wins and the
			// rest are skipped.
			for (String provider : manager.getProviders(true)) {
				android.location.Location fix = manager.getLastKnownLocation(provider);
				if (fix == null) {
					continue;
				}
				// Coordinates are kept even when no address is found, which leaves the previous
				// names in place.
				lat = fix.getLatitude();
				lng = fix.getLongitude();
				// Locale.CHINA asks for Chinese names. An IOException here leaves the new
				// coordinates set but sends no broadcast.
				List<Address> places = new Geocoder(context, Locale.CHINA).getFromLocation(lat, lng, 1);
				if (places != null && !places.isEmpty()) {
					pro = places.get(0).getAdminArea();
					city = places.get(0).getLocality();
					block = places.get(0).getSubLocality();
				}
				// Sent even when the geocoder found no address.
				context.sendBroadcast(new Intent("com.sky.location"));
				return;
			}
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
		}
	}
}
