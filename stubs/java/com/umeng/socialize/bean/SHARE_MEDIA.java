/*
 * Stand-in for the Umeng share SDK (not served by any registry): a plain share panel that keeps what it was handed.
 * The share platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	RENREN, DOUBAN, FACEBOOK, GENERIC, GOOGLEPLUS, INSTAGRAM, LAIWANG, LAIWANG_DYNAMIC, QQ, QZONE, TENCENT, TWITTER,
	YIXIN, YIXIN_CIRCLE, SINA, SMS, WEIXIN, WEIXIN_CIRCLE, EMAIL
}
