package com.do1.minaim.parent.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具，可在任意线程调用
 */
public class ToastUtil {

	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void showShortMsg(Context context, String msg) {
		showMsg(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongMsg(Context context, String msg) {
		showMsg(context, msg, Toast.LENGTH_LONG);
	}

	public static void showMsg(final Context context, final String msg, final int duration) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
