/*
 * Stand-in for the Umeng share SDK (not served by any registry): a plain share panel that keeps what it was handed.
 * The panel's configuration: the platforms it offers, in order, and the WeChat app ids it was given.
 */
package com.umeng.socialize.bean;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
	/** 面板上的平台，按显示顺序 */
	public final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	/** 微信平台的appId与内容地址 */
	public final Map<SHARE_MEDIA, String[]> wxApps = new HashMap<SHARE_MEDIA, String[]>();
	public boolean sinaSso = true;

	public void supportWXPlatform(Activity activity, String appId, String contentUrl) {
		wxApps.put(SHARE_MEDIA.WEIXIN, new String[] { appId, contentUrl });
	}

	public void supportWXCirclePlatform(Activity activity, String appId, String contentUrl) {
		wxApps.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[] { appId, contentUrl });
	}

	public void removePlatform(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
	}

	/** 指定的平台排在最前，其余保持原顺序 */
	public void setPlatformOrder(SHARE_MEDIA... medias) {
		List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA media : medias) {
			if (platforms.remove(media)) {
				ordered.add(media);
			}
		}
		platforms.addAll(0, ordered);
	}

	public void closeSinaSSo() {
		sinaSso = false;
	}
}
