/*
 * Stand-in for the Baidu location SDK (not served by any registry): a device stand-in whose fix comes from a setting,
 * the system properties "location.latitude", "location.longitude" (default: Guangzhou) and "location.address", handed to the registered listeners.
 * One location fix.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
