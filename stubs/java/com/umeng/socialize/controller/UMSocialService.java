/*
 * Stand-in for the Umeng share SDK (not served by any registry): a plain share panel that keeps what it was handed.
 * Keeps the contents handed to it (one per kind) and the activity the panel was opened in; nothing is sent anywhere.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	/** 各类分享内容，同一类只保留最后一次设置的 */
	public final Map<Class<?>, BaseShareContent> shareMedia = new LinkedHashMap<Class<?>, BaseShareContent>();
	/** 打开分享面板的界面，未打开时为null */
	public Activity openedIn;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		shareMedia.put(content.getClass(), content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		openedIn = activity;
	}
}
