package com.do1.minaim.activity.chat.widght;

/**
 * 消息类型（msgType）
 */
public class MessageType {
	/** 文字 */
	public static final String TYPE_TEXT = "TEXT";
	/** 图片 */
	public static final String TYPE_IMAGE = "IMG";
	/** 语音 */
	public static final String TYPE_VOICE = "VOICE";
	/** 地理位置：地址,经度,纬度 */
	public static final String TYPE_MAP = "MAP";
	/** 图文卡片 */
	public static final String TYPE_CARD = "CARD";
	/** 任务 */
	public static final String TYPE_TASK = "TASK";
	/** 带提示语的消息 */
	public static final String TYPE_TIPJSON = "TIPJSON";
	/** 系统提示 */
	public static final String TYPE_SYSTEM = "SYSTEM";
}
