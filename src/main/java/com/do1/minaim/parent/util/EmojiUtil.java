package com.do1.minaim.parent.util;

import android.app.Activity;
import android.content.Context;

import com.norromex.show.core.StickerInfo;

/**
 * 表情与贴图消息的转换：贴图消息的内容为"[sticker]"+贴图ID(包名/贴图名)
 */
public class EmojiUtil {

	private static final String GIF_PREFIX = "[sticker]";

	/** 消息是否为贴图 */
	public static boolean isGifName(String msg) {
		return msg != null && msg.startsWith(GIF_PREFIX) && msg.indexOf('/') > 0;
	}

	/** 贴图转为消息内容 */
	public static String gifImageExchangeId(StickerInfo info) {
		return GIF_PREFIX + info._stickerID;
	}

	/** 消息内容转为贴图 */
	public static StickerInfo idExchangeGifImage(Context context, String msg) {
		return StickerInfo.stickerWithID((Activity) context, msg.substring(GIF_PREFIX.length()));
	}

	/** 表情文字由StickerTextView显示为表情图片 */
	public static CharSequence nameExchangeImage(String msg) {
		return msg == null ? "" : msg;
	}
}
