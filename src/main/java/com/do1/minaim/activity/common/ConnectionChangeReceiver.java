/*
 * Reacts to connectivity broadcasts by dropping the chat session when no network is usable and
 * restarting it when a network is back. It shares the static Constants.sessionManager with the
 * rest of the app and creates it here on first use.
 */
package com.do1.minaim.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.SessionManager;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public static int lastNet=-1;
	public ConnectionChangeReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("###################    ConnectionChangeReceiver  #############################");
		boolean isConnected = true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfoActivity = cm.getActiveNetworkInfo();
        // No active network, or one that reports unavailable, counts as offline, and an existing
        // session is told it is disconnected.
        if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()){
        	isConnected = false ;
        	if (Constants.sessionManager != null) {
        		Constants.sessionManager.disconnected("网络不可用");
        	}
        }
		 // The disconnect above runs before this lazy creation, so a manager made here is not
		 // disconnected by the same broadcast.
		 if (Constants.sessionManager == null) {
			 Constants.sessionManager = new SessionManager(context);
			 Constants.sessionManager.getSession();
		 }
		 Log.e("changed status is:" + isConnected + ";session is:" + Constants.sessionManager.isConnect());
		 // Reconnects only when online, not already connected and with no attempt in progress per
		 // the static connecting flag, so repeated broadcasts don't start overlapping connection
		 // attempts.
		 if (isConnected && !Constants.sessionManager.isConnect()&&!SessionManager.connecting) {
			Constants.sessionManager.initSession("网络断开了又重连上了，决定重连");
		} 
	}
	
}
