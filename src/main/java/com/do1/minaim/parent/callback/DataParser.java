package com.do1.minaim.parent.callback;

import com.do1.minaim.parent.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 返回数据解析器
 */
public abstract class DataParser<T> {

	/** 解析返回数据 */
	public abstract ResultObject parseData(T data);

	/** JSON对象转为Map，值保持org.json的原始类型 */
	protected Map<String, Object> json2Map(JSONObject json) {
		return JsonUtil.json2Map(json);
	}

	/** 取Map中的值的字符串，没有或为null时取默认值 */
	protected String getValueFromMap(Map<String, Object> map, String key, String defaultValue) {
		Object value = map == null ? null : map.get(key);
		if (value == null || JSONObject.NULL.equals(value)) {
			return defaultValue;
		}
		return value.toString();
	}
}
