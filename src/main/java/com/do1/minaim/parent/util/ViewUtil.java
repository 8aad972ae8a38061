package com.do1.minaim.parent.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面工具
 */
public class ViewUtil {

	/** 隐藏软键盘 */
	public static void hideKeyboard(Activity activity) {
		hideInputMethod(activity);
	}

	/** 隐藏当前焦点的输入法 */
	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
