package com.do1.minaim.activity.safeLogin.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收到的短信，取出其中的验证码交给handler(what=0，obj为验证码)
 */
public class SMSContentObserver extends ContentObserver {
	private Context context;
	private Handler handler;
	private Pattern codePattern = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	public SMSContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				Matcher m = codePattern.matcher(cursor.getString(0) + "");
				if (m.find()) {
					handler.obtainMessage(0, m.group()).sendToTarget();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
