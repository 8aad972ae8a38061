package com.do1.minaim.session;

import android.content.Context;

import javax.net.ssl.SSLContext;

/**
 * 生成与服务器通讯的SSL上下文(使用系统默认的证书库)
 */
public class SSLContextGenerator {

	public static SSLContext getSslContext1(Context context) throws Exception {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, null);
		return sslContext;
	}
}
