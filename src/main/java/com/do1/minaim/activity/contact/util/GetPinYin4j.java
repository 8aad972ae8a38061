package com.do1.minaim.activity.contact.util;

import com.do1.minaim.apptool.ValidUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 汉字转拼音及按拼音排序
 */
public class GetPinYin4j {

	private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 汉字转全拼(小写)，字母和数字原样保留
	 */
	public static String getPinYin(String chinese) {
		StringBuilder sb = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		for (char c : chinese.trim().toCharArray()) {
			if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(Character.toLowerCase(c));
				}
				continue;
			}
			try {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (py != null && py.length > 0) {
					sb.append(py[0]);
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 按分组排序：星标(*)、部门($)、有排序号的行、其他(#)、A-Z；组内按排序号和拼音
	 */
	public static List<Map<String, Object>> orderByPinyin(List<Map<String, Object>> list, final String sortKey) {
		if (list == null) {
			return new ArrayList<Map<String, Object>>();
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int ga = group(a, sortKey), gb = group(b, sortKey);
				if (ga != gb) {
					return ga - gb;
				}
				if (ga == 2 || ga == 3) {
					int c = Double.compare(order(a), order(b));
					if (c != 0) {
						return c;
					}
				}
				return ("" + a.get(sortKey)).compareToIgnoreCase("" + b.get(sortKey));
			}
		});
		return list;
	}

	/** 所在分组，与列表的首字母分组(getAlpha)一致 */
	private static int group(Map<String, Object> map, String sortKey) {
		String py = "" + map.get(sortKey);
		if (ValidUtil.isNullOrEmpty(py.trim())) {
			return 4;
		}
		if (!ValidUtil.isNullOrEmpty("" + map.get("showOrder"))) {
			return ValidUtil.isNullOrEmpty("" + map.get("userId")) ? 2 : 3;
		}
		String star = "" + map.get("star");
		if ("1".equals(star)) {
			return 0;
		}
		if ("9".equals(star)) {
			return 1;
		}
		char c = Character.toUpperCase(py.trim().charAt(0));
		return c >= 'A' && c <= 'Z' ? 5 + c - 'A' : 4;
	}

	private static double order(Map<String, Object> map) {
		try {
			return Double.parseDouble(("" + map.get("showOrder")).trim());
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}
}
