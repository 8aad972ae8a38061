/*
 * Records analytics events in a JSON file in local storage and starts an upload after each one.
 * One shared instance is created by the first getInstance call. It holds a random session id and a
 * map of device and app parameters, both built once from that first Activity; later calls ignore
 * their Activity argument. trackEvent appends an event to events2.json in the sticker storage
 * directory. It then runs an EventUploadTask, which reads that file and this instance's
 * commonParams.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norromex.show.sdk.StickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class EventTracker
{
	/**
	 * Set by the first getInstance call and reused after that.
	 */
	private static EventTracker instance = null;
	
	String sessionId;
	/**
	 * Header sent with every upload. initParams fills it once, and EventUploadTask reads it
	 * directly.
	 */
	Map commonParams;
	
	private EventTracker(Activity activity)
	{
		this.initParams(activity);
	}
	
	public static EventTracker getInstance(Activity activity)
	{
		if (EventTracker.instance == null)
		{
			EventTracker.instance = new EventTracker(activity);
		}
		return EventTracker.instance;
	}
	
	private void uploadEvents()
	{
		EventUploadTask task = new EventUploadTask(this);
		task.execute(new Void[0]);
	}
	
	public static String getDeviceId(Activity activity)
	{
		String mac = null;
		String imei = null;
		String devId = null;
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wifi.getConnectionInfo();
		mac = winfo.getMacAddress();
				
		// check imei 
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getDeviceId() != null)
		{
			imei = tm.getDeviceId();
		}
		// A saved id under EM_DEVICE_ID always wins, so the id stays the same once stored.
		// Otherwise it is built from the MAC and the IMEI: MAC only gives "mac:", IMEI only gives
		// ":imei", and a random UUID is used when both are missing. The new id is then saved.
		devId = PreferenceHelper.getInstance().getString(activity, "EM_DEVICE_ID");
		if (devId == null)
		{
			if (imei != null && mac != null)
			{
				devId = mac + ":" + imei;
			}
			else if (mac != null)
			{
				devId = mac + ":";
			}
			else if (imei != null)
			{
				devId = ":" + imei;
			}
			else
				devId = UUID.randomUUID().toString();
			PreferenceHelper.getInstance().putString(activity, "EM_DEVICE_ID", devId);
		}
		return devId;
	}
	
	@SuppressLint("DefaultLocale")
	private void initParams(Activity activity)
	{
		if (this.sessionId == null)
			this.sessionId = UUID.randomUUID().toString();
		if (this.commonParams == null)
		{
			this.commonParams = new HashMap();

			// getTimezoneOffset gives minutes west of UTC, so negating it and dividing by 60 gives
			// whole hours east. For example, -480 becomes 8, and -330 becomes 5 because the int
			// cast truncates 5.5.
			this.commonParams.put("timezone", -(int)((float)new Date().getTimezoneOffset() / 60.0f));
			
			//sdk type
			this.commonParams.put("sdk_type", "Android");
			//package name
			this.commonParams.put("package_name", activity.getPackageName());
			//os
			this.commonParams.put("os", "Android");
			//app version
			try
			{
				// If reading the version fails, only app_version is skipped; the other parameters
				// are still filled.
				this.commonParams.put("app_version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
			} 
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			//sdk version
			this.commonParams.put("sdk_version", "1.0");
			//os_version
			this.commonParams.put("os_version", Build.VERSION.RELEASE);
			//appid
			if (StickerConfig.appID != null)
				this.commonParams.put("appid", StickerConfig.appID);
			//device modal
			this.commonParams.put("device_modal", Build.MODEL);
			//mac
			WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			if (mac != null)
			{
				this.commonParams.put("mac", mac);
			}
			//imei
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && tm.getDeviceId() != null)
			{
				String imei = tm.getDeviceId();
				this.commonParams.put("imei", imei);
			}
			String devId = getDeviceId(activity);
			this.commonParams.put("device_id", devId);
		}
		// Makes sure the storage directory exists, because trackEvent and the upload task write
		// their event files there.
		String stickerCacheDir = StickerManager.getStorageDir();
		File logDir = new File(stickerCacheDir);
		if (!logDir.isDirectory())
			logDir.mkdirs();
	}
	
	/**
	 * A null eventId is ignored. params must not be null, because the HashMap copy constructor
	 * throws on null; the caller's map itself is never modified.
	 */
	public void trackEvent(String eventId, Map params)
	{
		if (eventId == null)
			return;
		Map paramMap = new HashMap(params);
		paramMap.put("session", this.sessionId);
		String stickerDir = StickerManager.getStorageDir();
		String eventFile2 = stickerDir + "events2.json";
		List eventArray = new ArrayList();
		try
		{
			// If the file is missing or can't be parsed, this is logged and the list starts empty,
			// so only the new event gets written.
			String contents = FileHelper.readFile(eventFile2);
			JSONArray eventsJson = new JSONArray(contents);
			List events2 = JsonHelper.toList(eventsJson);
			if (events2 != null)
				eventArray.addAll(events2);
		}
		catch (Exception ex)
		{
			Log.e("event", "loadEvents");
		}
		
		Map eventMap = new HashMap(paramMap);
		eventMap.put("id", eventId);
		long ts = new Date().getTime();
		// Converts milliseconds to whole seconds by truncating, so 12,999 ms becomes 12.
		ts = ts / 1000;
		eventMap.put("ts", ts);
		eventArray.add(eventMap);
		
		//save
		try
		{
			// Rewrites the whole file with the earlier events plus this one.
			FileHelper.writeFile(eventFile2, JsonHelper.toJsonArray(eventArray).toString());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Each tracked event starts its own upload task, which moves the contents of events2.json
		// into events.json.
		uploadEvents();
	}
}
