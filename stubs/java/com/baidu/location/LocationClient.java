/*
 * Stand-in for the Baidu location SDK (not served by any registry): a device stand-in whose fix comes from a setting,
 * the system properties "location.latitude", "location.longitude" (default: Guangzhou) and "location.address", handed to the registered listeners.
 * start() and requestLocation() each hand one fix to the listeners on the main thread, as the SDK does.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** 请求一次定位：0 已发出，1 未启动 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("location.latitude", "23.1291")),
				Double.parseDouble(System.getProperty("location.longitude", "113.2644")), System.getProperty("location.address", ""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started) {
					for (BDLocationListener listener : listeners) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
		return 0;
	}
}
