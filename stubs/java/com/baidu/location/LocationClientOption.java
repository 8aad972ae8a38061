/*
 * Stand-in for the Baidu location SDK (not served by any registry): a device stand-in whose fix comes from a setting,
 * the system properties "location.latitude", "location.longitude" (default: Guangzhou) and "location.address", handed to the registered listeners.
 * The options the app sets; the stand-in keeps them.
 */
package com.baidu.location;

public class LocationClientOption {
	public boolean openGps;
	public String coorType;
	public int scanSpan;
	public String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
