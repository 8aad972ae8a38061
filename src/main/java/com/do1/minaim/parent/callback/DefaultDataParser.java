package com.do1.minaim.parent.callback;

import com.do1.minaim.parent.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 默认解析器：{cmdType, code, desc, data}，code为0(数字或字符串)时成功
 */
public class DefaultDataParser extends DataParser<String> {

	private static DefaultDataParser instance;

	public static synchronized DefaultDataParser getInstance() {
		if (instance == null) {
			instance = new DefaultDataParser();
		}
		return instance;
	}

	@Override
	public ResultObject parseData(String data) {
		ResultObject ro = new ResultObject();
		try {
			JSONObject json = new JSONObject(data);
			ro.setCmdType(json.optString("cmdType", null));
			ro.setCode(json.optInt("code", -1));
			ro.setSuccess(ro.getCode() == 0);
			ro.setDesc(json.optString("desc", ""));
			Object value = json.opt("data");
			if (value instanceof JSONObject) {
				ro.setDataMap(json2Map((JSONObject) value));
			} else if (value instanceof JSONArray) {
				ro.setListMap(JsonUtil.jsonArray2List((JSONArray) value));
			}
		} catch (Exception e) {
			ro.setSuccess(false);
			ro.setDesc(e.getMessage());
		}
		return ro;
	}
}
