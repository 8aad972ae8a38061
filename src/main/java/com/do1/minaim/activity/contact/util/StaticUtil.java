package com.do1.minaim.activity.contact.util;

/**
 * 页面间的刷新标记
 */
public class StaticUtil {
	/** 通讯录需要刷新 */
	public static boolean isNeedRefleshContact = false;
	/** 新的朋友需要刷新 */
	public static boolean isNeedRefleshFriends = false;
	/** 服务号需要刷新 */
	public static boolean isNeedRefleshPublic = false;
}
