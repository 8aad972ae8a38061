/*
 * On each alarm broadcast, this logs the event and starts a new PingThread so the connectivity
 * check and ping run off the receiver's thread.
 */
package com.do1.minaim.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.do1.minaim.parent.util.Log;

public class PingAlarmReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("=================PingAlarmReciver============================");

		PingThread pingThread = new PingThread(context); 
		pingThread.start();
	}
}
