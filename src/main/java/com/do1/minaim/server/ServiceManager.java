package com.do1.minaim.server;

import android.content.Context;

import com.do1.minaim.apptool.Constants;

/**
 * 启动与服务器的长连接(应用没有单独的Android Service，连接由SessionManager维持)
 */
public class ServiceManager {

	public ServiceManager(Context context) {
	}

	/** 未连接时建立与服务器的连接，连接成功后SessionManager自动注册并登录 */
	public void startService() {
		Constants.sessionManager.getSession();
	}
}
