/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
 * one fix as LocationClient reports it (taken from Android's LocationManager and Geocoder).
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String province;

	BDLocation(double latitude, double longitude, String province) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The province of the fix (e.g. "广东省"), or null when no address was asked for or none is known. */
	public String getProvince() {
		return province;
	}
}
