/*
 * Runs one ping cycle: it checks connectivity, then either opens a session or sends a PING through
 * the shared session manager. Having no network clears SessionManager.regSuccess, which gates
 * later pings. A wake lock is then held for about a second, even when the check throws.
 */
package com.do1.minaim.activity.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.ReceiviType;
import com.do1.minaim.session.SessionManager;

import java.util.HashMap;

public class PingThread extends Thread {

	public Context context;

	public PingThread(Context context) {
		this.context = context;
	}
	public static final Object lockobj = new Object();
	public void run() {

		try{
			boolean isOnLine = true;

			if (context != null) {
				ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfoActivity = mConnectivity.getActiveNetworkInfo();
				// A null or unavailable active network counts as offline, so this round makes no
				// ping or session call.
				if (mobNetInfoActivity == null || mobNetInfoActivity.isAvailable() == false) {
					isOnLine = false;
					SessionManager.regSuccess = false;
				}
			}
			
			boolean isLogin = Constants.sharedProxy.getBoolean(ShareType.isLogin, false);
			Log.e("新一轮PING命令，当前网络状态："+isOnLine+";登陆状态："+isLogin);
			if (isOnLine == true && BaseActivity.uservo!=null) {
				boolean isConnect = Constants.sessionManager.isConnectForNotifire();
				
				Log.e("新一轮PING命令，状态有效，分支："+isConnect);
				
				// When there is no connection and no user id yet, it requests a session instead of
				// pinging. Otherwise it pings only when logged in or registered.
				if (!isConnect && BaseActivity.uservo.userId==null) {
					Constants.sessionManager.getSession();
				} else {
					if (isLogin || SessionManager.regSuccess){
						Constants.sessionManager.send(ReceiviType.PING, BaseActivity.getCmdId(), PingThread.class.getName(), new HashMap<String, Object>());
					}
				}
			}


		}catch(Exception e){
			Log.e(e.getMessage(),e);
		}
		Constants.acquireWakeLock(context);


		try {
			sleep(1000);
		} catch (InterruptedException e) {
			Log.e(e.getMessage(), e);
		}
		Constants.releaseWakeLock();
	}

}
