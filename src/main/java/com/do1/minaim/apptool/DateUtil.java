package com.do1.minaim.apptool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/** 保存时间用的格式 */
	private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间，格式yyyy-MM-dd HH:mm:ss */
	public static String getNewDate() {
		return new SimpleDateFormat(FULL_PATTERN).format(new Date());
	}

	/**
	 * 显示用的时间：今天只显示时分，今年显示月日时分，否则显示年月日时分
	 * @param time yyyy-MM-dd HH:mm:ss，为空时取当前时间
	 */
	public static String getDatestr(String time) {
		Date date;
		if (ValidUtil.isNullOrEmpty(time)) {
			date = new Date();
		} else {
			try {
				date = new SimpleDateFormat(FULL_PATTERN).parse(time);
			} catch (ParseException e) {
				return time;
			}
		}
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String pattern;
		if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy年M月d日 HH:mm";
		} else if (cal.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
