package com.do1.minaim.activity.invite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打电话、发短信
 */
public class CallUtil {

	/**
	 * 打开短信编辑页面，多个号码用";"隔开
	 */
	public static void sendsms(Context context, String numbers, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/**
	 * 拨打电话，direct为true时直接呼出，否则打开拨号盘
	 */
	public static void call(Context context, String tel, boolean direct) {
		Intent intent = new Intent(direct ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		context.startActivity(intent);
	}
}
