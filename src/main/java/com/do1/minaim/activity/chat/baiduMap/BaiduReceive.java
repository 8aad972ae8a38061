/*
 * Forwards a location broadcast to the chat screen: when the top activity is a Chat2Activity, its
 * sendLocationInfo receives the intent's "mLainfo" string extra; otherwise the broadcast is
 * ignored.
 */
package com.do1.minaim.activity.chat.baiduMap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.do1.minaim.activity.chat.Chat2Activity;
import com.do1.minaim.apptool.Constants;

public class BaiduReceive extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Constants.getAppManager().getLastActivity() instanceof Chat2Activity){
			String mLainfo = intent.getStringExtra("mLainfo");
			((Chat2Activity)Constants.getAppManager().getLastActivity()).sendLocationInfo(mLainfo);
		}
	}

}
