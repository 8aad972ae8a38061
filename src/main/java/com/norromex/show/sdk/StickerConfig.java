/*
 * Static entry points that pass app registration, lifecycle, analytics and package calls to
 * singletons fetched on each call with the given Activity. registerApp stores the credentials in
 * shared static fields and logs a begin event. onPause and onResume pause and resume GIF playback.
 * The remaining methods read or change sticker packages through StickerManager.
 */
package com.norromex.show.sdk;

import android.app.Activity;

import com.norromex.show.core.StickerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.EventTracker;
import unnamed.GifViewManager;
import unnamed.StickerManager;
import unnamed.StickerPackage;

public class StickerConfig {
	
	/**
	 * These stay empty until registerApp runs, and each later registration overwrites them for the
	 * whole process.
	 */
	public static String appID = "";
	public static String appSecret = "";
	
	public static void registerApp(Activity activity, String appID, String appSecret) {
		StickerConfig.appID = appID;
		StickerConfig.appSecret = appSecret;
		EventTracker.getInstance(activity).trackEvent("begin", new HashMap());		
	}
	
	public static void onPause(Activity activity) {
		GifViewManager.getInstance(activity).pause();
	}
	
	public static void onResume(Activity activity) {
		GifViewManager.getInstance(activity).resume();
	}
	
	/**
	 * Logs a share_sticker event keyed by package_id and sticker_id; a null sticker throws before
	 * anything is tracked.
	 */
	public static void didSendSticker(Activity activity, StickerInfo sticker) {
		Map params = new HashMap();
		params.put("package_id", sticker.packageID);
		params.put("sticker_id", sticker.stickerID());
		EventTracker.getInstance(activity).trackEvent("share_sticker", params);
	}
	
	public static StickerPackage bannerPackage(Activity context) {
		return StickerManager.getInstance(context).bannerPackage;
	}
	
	/**
	 * Returns the manager's own list field, so the caller and the manager share one list.
	 */
	public static List onlinePackages(Activity context) {
		return StickerManager.getInstance(context).onlinePackages;
	}
	
	public static List localPackages(Activity context) {
		return StickerManager.getInstance(context).localPackages;
	}
	
	public static boolean isDownloaded(Activity context, String packageID) {
		return StickerManager.getInstance(context).isInstalled(packageID);
	}
	
	public static void deletePackage(Activity context, StickerPackage stickerPackage) {
		StickerManager.getInstance(context).deletePackage(context, stickerPackage);
	}
	
	public static void reorderPackage(Activity context, List orderedPackages) {
		StickerManager.getInstance(context).reorderPackages(context, orderedPackages);
	}
	
	public static Float downloadProgress(Activity context, String packageID) {
		return StickerManager.getInstance(context).getDownloadProgress(packageID);
	}
	
	public static void downloadPackage(Activity context, StickerPackage stickerPackage) {
		StickerManager.getInstance(context).startDownload(context, stickerPackage);
	}

}
