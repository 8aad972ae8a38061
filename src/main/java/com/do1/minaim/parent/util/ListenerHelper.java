package com.do1.minaim.parent.util;

import android.app.Activity;
import android.view.View;

/**
 * 批量绑定点击事件
 */
public class ListenerHelper {

	public static void bindOnCLickListener(Activity activity, View.OnClickListener listener, int... ids) {
		for (int id : ids) {
			View view = activity.findViewById(id);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}
}
