/*
 * Handles delivered broadcasts with an empty onReceive, so receiving one has no effect.
 */
package com.do1.minaim.activity.task.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaskAlarmBroadCast extends BroadcastReceiver{
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
