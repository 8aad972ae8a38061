package com.do1.minaim.server.ssl;

import javax.net.ssl.SSLContext;

/**
 * SSL加密过滤器(注册成功且服务器要求SSL时加入过滤器链，名称"sslFilter")，即MINA的SSL过滤器
 */
public class SslFilter extends org.apache.mina.filter.ssl.SslFilter {

	public SslFilter(SSLContext sslContext) {
		super(sslContext);
	}
}
