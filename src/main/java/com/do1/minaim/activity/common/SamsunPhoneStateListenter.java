/*
 * A broadcast receiver whose onReceive does nothing, so every intent delivered to it is ignored.
 */
package com.do1.minaim.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SamsunPhoneStateListenter  extends BroadcastReceiver {	
	
	private static String call_number = null;
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
	}
}
