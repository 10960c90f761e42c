package com.quavalor.base.util.location;

/**
 * Where the user is (province, city, block, coordinates from the last location fix) and the city
 * picked for searching; the picked city is the selected one.
 */
public class Location {
	private static final Location instance = new Location();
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
}
