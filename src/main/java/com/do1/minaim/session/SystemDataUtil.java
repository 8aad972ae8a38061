package com.do1.minaim.session;

import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把系统通知(SYSTEM推送)转换成一条聊天消息(TEXTMSG格式)，以便按聊天消息保存和显示
 */
public class SystemDataUtil {
	private static SystemDataUtil instance;

	public static synchronized SystemDataUtil getInstance() {
		if (instance == null) {
			instance = new SystemDataUtil();
		}
		return instance;
	}

	/**
	 * 系统通知 {targetModule, targetFunction, notifyId, notifyData:{senderId, senderName, content}}
	 * 转为来自发送人的系统消息
	 */
	public String getResultObject(ResultObject sysPush) {
		Map<String, Object> dataMap = sysPush.getDataMap();
		String notifyData = String.valueOf(dataMap.get("notifyData"));
		try {
			JSONObject notify;
			try {
				notify = new JSONObject(notifyData);
			} catch (JSONException e) {
				notify = new JSONObject().put("content", notifyData);
			}
			String senderId = notify.optString("senderId");

			JSONObject summary = new JSONObject();
			summary.put("content", notify.optString("content", notifyData));
			summary.put("complete", true);

			JSONObject sender = new JSONObject();
			sender.put("userId", senderId);
			sender.put("personName", notify.optString("senderName"));
			sender.put("fromGroup", "0");

			JSONObject data = new JSONObject();
			data.put("msgId", dataMap.get("notifyId"));
			data.put("chatId", BaseActivity.createChatId(senderId));
			data.put("sendTime", DateUtil.getNewDate());
			data.put("msgType", MessageType.TYPE_SYSTEM);
			data.put("needReceipt", "0");
			data.put("msgSummary", summary);
			data.put("sender", sender);

			JSONObject msg = new JSONObject();
			msg.put("cmdType", ReceiviType.TEXTMSG);
			msg.put("code", 0);
			msg.put("desc", "");
			msg.put("data", data);
			return msg.toString();
		} catch (JSONException e) {
			Log.e(e.getMessage(), e);
			return "{}";
		}
	}
}
