package com.do1.minaim.session;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器回执消息和通知的状态(到达、已读)
 */
public class MsgStatusMark {
	/** 消息已到达 */
	static final String MSG_ARRIVAL = "MSG_ARRIVAL";
	/** 公众号消息已到达 */
	static final String PUBLIC_MSG_ARRIVAL = "PUBLIC_MSG_ARRIVAL";
	/** 消息已读 */
	static final String MSG_READED = "MSG_READED";
	/** 通知已到达 */
	static final String NOTIFY_ARRIVAL = "NOTIFY_ARRIVAL";

	/** 标记消息已到达 */
	public static void markMsgIsArrival(String msgId) {
		mark(MSG_ARRIVAL, "msgId", msgId);
	}

	/** 标记公众号消息已到达 */
	public static void markPublicMsgArrival(String msgId) {
		mark(PUBLIC_MSG_ARRIVAL, "msgId", msgId);
	}

	/** 标记消息已读 */
	public static void markMsgIsReaded(String msgId) {
		mark(MSG_READED, "msgId", msgId);
	}

	/** 标记通知已到达 */
	public static void markNotifyIsArrival(String notifyId) {
		mark(NOTIFY_ARRIVAL, "notifyId", notifyId);
	}

	/** 标记系统通知已到达 */
	public static void markSystemIsArrival(String notifyId) {
		mark(NOTIFY_ARRIVAL, "notifyId", notifyId);
	}

	private static void mark(String cmd, String key, String id) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put(key, id);
		Constants.sessionManager.send(cmd, BaseActivity.getCmdId(), MsgStatusMark.class.getName(), dataMap);
	}
}
