/*
 * Helpers for building JSONObjects and checking keys. isValid is false for a missing key or an
 * explicit JSON null; isValidString also rejects whitespace-only text, so "  " gives false, and
 * returns false after printing the trace if getString fails.
 */
package com.draderex.openability.net.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	public static JSONObject createJSONObject(String jsonStr)
			throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		return json;
	}
	
	public static boolean isValid(JSONObject json, String key) {
		return json.has(key) && !json.isNull(key);
	}
	
	public static boolean isValidString(JSONObject json, String key) {
		if (isValid(json, key)) {
			try {
				return json.getString(key).trim().length() != 0;
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
}
