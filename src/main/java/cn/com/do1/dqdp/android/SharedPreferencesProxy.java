package cn.com.do1.dqdp.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻量级数据管理器：读取直接取自SharedPreferences，写入在commit时提交
 */
public class SharedPreferencesProxy {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private SharedPreferencesProxy(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static SharedPreferencesProxy getInstance(Context context, String name) {
		return new SharedPreferencesProxy(context, name);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public SharedPreferencesProxy putString(String key, String value) {
		editor.putString(key, value);
		return this;
	}

	public SharedPreferencesProxy putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		return this;
	}

	public SharedPreferencesProxy putInt(String key, int value) {
		editor.putInt(key, value);
		return this;
	}

	public void remove(String key) {
		editor.remove(key);
	}

	public boolean commit() {
		return editor.commit();
	}
}
