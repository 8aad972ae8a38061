package com.do1.minaim.parent.util;

/**
 * 首页会话缓存(index_cache)的字段名
 */
public class MapUtil {

	public static final String MAP_CHATID = "chatId";
	public static final String MAP_TARGET_ID = "targetId";
	public static final String MAP_NAME = "name";
	public static final String MAP_CONTENT = "content";
	public static final String MAP_MESSAGE_TYPE = "messagetype";
	public static final String MAP_DATE = "date";
	public static final String MAP_UNREAD = "unread";
	public static final String MAP_ISGROUP = "isGroup";
	public static final String MAP_BELONG_USER = "belongUser";
	/** 是否提醒，不入库 */
	public static final String RINGING = "ringing";
}
