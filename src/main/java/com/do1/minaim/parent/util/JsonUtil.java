package com.do1.minaim.parent.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON与Map、List的转换，值保持org.json的原始类型
 */
public class JsonUtil {

	/** JSON字符串转为Map，无法解析时为空Map */
	public static Map<String, Object> json2Map(String json) {
		try {
			return json2Map(new JSONObject(json));
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}

	public static Map<String, Object> json2Map(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.opt(key));
			}
		}
		return map;
	}

	/** JSON数组字符串转为List，无法解析时为空List */
	public static List<Map<String, Object>> jsonArray2List(String json) {
		try {
			return jsonArray2List(new JSONArray(json));
		} catch (Exception e) {
			return new ArrayList<Map<String, Object>>();
		}
	}

	public static List<Map<String, Object>> jsonArray2List(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(json2Map(array.optJSONObject(i)));
			}
		}
		return list;
	}

	/** Map转为JSON字符串 */
	public static String getJsonStr(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
