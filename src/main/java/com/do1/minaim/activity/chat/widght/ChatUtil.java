/*
 * Static helpers and shared static fields for the chat screens: timestamp comparison, clipboard
 * copy and date formatting. All three comparison methods work the same way. They take the first 19
 * characters of each time string and remove '-', ' ' and ':', leaving 14 digits. These are split
 * into an 8-digit date number (held in the *year variables) and a 6-digit HHmmss number (held in
 * the *day variables), and the two parts are compared in that order. The public static fields are
 * plain mutable globals with no synchronization.
 */
package com.do1.minaim.activity.chat.widght;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatUtil {
	public static final String encoding = "utf-8";
	public static boolean clearChatLayout = false;// 点击答复返回时清理状态

	public static boolean isNeedReflesh = false;// 是否需要刷新

	public static boolean isHorImg = false;// 是否是横屏图片
	public static String hor = "horizontal";
	public static String ver = "vertical";
	public static View view;
	public static ChatDataVO vo;
	public static List<ChatDataVO> listvo = new ArrayList<ChatDataVO>();
	public static String privateKey = "minaim_private";
	public static List<ChatDataVO> unPlayList = new ArrayList<ChatDataVO>();

	/**
	 * 比较时间（新时间不早于旧时间则返回true）
	 */
	public static boolean compareTime(String oldtime, String newtime) {
		// Inputs shorter than 19 characters or without a '-' return false; characters left over
		// after the stripping that are not digits make parseInt throw NumberFormatException.
		if (oldtime.length() < 19 || newtime.length() < 19 || !oldtime.contains("-") || !newtime.contains("-")) {
			return false;
		}
		// 为旧时间
		String oldTime = oldtime.substring(0, 19);
		oldTime = oldTime.replace("-", "").replace(" ", "").replace(":", "");
		int oldyear = Integer.parseInt(oldTime.substring(0, 8));
		int oldday = Integer.parseInt(oldTime.substring(8, oldTime.length()));
		// 为最新时间
		String newTime = newtime.substring(0, 19);
		newTime = newTime.replace("-", "").replace(" ", "").replace(":", "");
		int newyear = Integer.parseInt(newTime.substring(0, 8));
		int newday = Integer.parseInt(newTime.substring(8, newTime.length()));
		// True when the new date is later, or on the same date when its time of day is the same or
		// later; an earlier date gives false.
		if (newyear > oldyear) {
			return true;
		} else if (newyear == oldyear) {
			if (newday >= oldday) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * 比较时间（大于3分钟则返回true）
	 */
	public static boolean moreThan3min(String oldtime, String newtime) {
		// On the same date this needs a gap of at least 180 seconds; any later date returns true
		// whatever the real gap.
		if (oldtime.length() < 19 || newtime.length() < 19) {
			return false;
		}
		// 为旧时间
		String oldTime = oldtime.substring(0, 19);
		oldTime = oldTime.replace("-", "").replace(" ", "").replace(":", "");
		int oldyear = Integer.parseInt(oldTime.substring(0, 8));
		int oldday = Integer.parseInt(oldTime.substring(8, oldTime.length()));
		// 为最新时间
		String newTime = newtime.substring(0, 19);
		newTime = newTime.replace("-", "").replace(" ", "").replace(":", "");
		int newyear = Integer.parseInt(newTime.substring(0, 8));
		int newday = Integer.parseInt(newTime.substring(8, newTime.length()));
		if (newyear > oldyear) {
			return true;
		} else if (newyear == oldyear) {
			// Both times are converted to seconds, because raw HHmmss values do not subtract
			// correctly: 100100 minus 095900 is 4200, but toSeconds gives 36060 minus 35940, which
			// is 120.
			if (toSeconds(newday) - toSeconds(oldday) >= 180) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	
	/**
	 * 比较前后两个时间值
	 * @param oldtime
	 * @param newtime
	 * @param thanTime 时间差值
	 * @return
	 */
	public static boolean moreThanSecond(String oldtime, String newtime,int thanTime) {
		
		// Like moreThan3min but with the threshold passed in as thanTime seconds, and it also
		// returns false for null or empty input.
		if(ValidUtil.isNullOrEmpty(oldtime) ||ValidUtil.isNullOrEmpty(newtime)){
			return false;
		}
		if (oldtime.length() < 19 || newtime.length() < 19) {
			return false;
		}
		// 为旧时间
		String oldTime = oldtime.substring(0, 19);
		oldTime = oldTime.replace("-", "").replace(" ", "").replace(":", "");
		int oldyear = Integer.parseInt(oldTime.substring(0, 8));
		int oldday = Integer.parseInt(oldTime.substring(8, oldTime.length()));
		// 为最新时间
		String newTime = newtime.substring(0, 19);
		newTime = newTime.replace("-", "").replace(" ", "").replace(":", "");
		int newyear = Integer.parseInt(newTime.substring(0, 8));
		int newday = Integer.parseInt(newTime.substring(8, newTime.length()));
		if (newyear > oldyear) {
			return true;
		} else if (newyear == oldyear) {
			if (toSeconds(newday) - toSeconds(oldday) >= thanTime) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}
	/**
	 * 复制到粘贴板
	 * 
	 * @param content
	 * @param context
	 */
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is trimmed before it goes to the clipboard, and a toast confirms the copy.
		cmb.setText(content.trim());
		ToastUtil.showShortMsg(context, "复制成功");
	}

	private static int toSeconds(int hms) {
		// Splits an HHmmss integer into hours, minutes and seconds, e.g. 100230 becomes 10*3600 +
		// 2*60 + 30 = 36150.
		return hms / 10000 * 3600 + hms / 100 % 100 * 60 + hms % 100;
	}

	public static String formatDate(String pattern, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

}
