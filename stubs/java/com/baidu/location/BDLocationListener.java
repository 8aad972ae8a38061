/*
 * Stand-in for the Baidu location SDK (not served by any registry): a device stand-in whose fix comes from a setting,
 * the system properties "location.latitude", "location.longitude" (default: Guangzhou) and "location.address", handed to the registered listeners.
 * What the app registers to receive fixes.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
