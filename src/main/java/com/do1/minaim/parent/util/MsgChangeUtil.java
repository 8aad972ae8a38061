package com.do1.minaim.parent.util;

import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.MessageType;

/**
 * 把消息内容换成通知栏显示的文字
 */
public class MsgChangeUtil {

	public static String chageMsg(String msg, String msgType, String needReceipt) {
		String text = msg;
		if (MessageType.TYPE_IMAGE.equals(msgType)) {
			text = "[图片]";
		} else if (MessageType.TYPE_VOICE.equals(msgType)) {
			text = "[语音]";
		} else if (MessageType.TYPE_MAP.equals(msgType)) {
			text = "[位置]";
		} else if (MessageType.TYPE_CARD.equals(msgType)) {
			text = "[名片]";
		} else if (MessageType.TYPE_TASK.equals(msgType)) {
			text = "[任务]";
		} else if (msg != null && msg.startsWith(ChatUtil.privateKey)) {
			text = "[机密消息]";
		} else if (EmojiUtil.isGifName(msg)) {
			text = "[贴图]";
		}
		if ("1".equals(needReceipt)) {
			text = "[重要]" + text;
		}
		return text;
	}
}
