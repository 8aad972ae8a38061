/*
 * Re-downloads all server contact and node data and polls once per second for completion. update
 * is refused while DBManager or PersonSyn reports an import, or while
 * SettingMainActivity.updateDate is false. Otherwise it resets the import status keys, clears the
 * local database and starts the sync classes. The Timer posts what==1 messages to settingHandler.
 * Once all three status keys read done, the handler cancels the timer, promotes the *_TOP versions
 * to current and flags the contact list for refresh.
 */
package com.do1.minaim.activity.me.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.db.DBManager;
import com.do1.minaim.db.NodeSyn;
import com.do1.minaim.db.PersonExtSyn;
import com.do1.minaim.db.PersonNodeAllSyn;
import com.do1.minaim.db.PersonSyn;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateServer {

	/**
	 * Only one poll timer runs at a time: update cancels any earlier one before creating a new
	 * one.
	 */
	public static Timer timer;
	public static boolean isNodeUpdate = false;

	/**
	 * Message codes: 0 reopens SettingMainActivity.updateDate, 1 is the timer's completion poll,
	 * and 3 shows the start toast; msg.obj carries the Context used for the toasts.
	 */
	public static Handler settingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				SettingMainActivity.updateDate = true;
			} else if (msg.what == 1) {
				// "1".endsWith(s) holds when s is "1" or empty, so a stored "0" keeps the poll
				// running.
				if ("1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0"))) {
					if ("1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_NODE_STATUS, "0"))) {
						if ("1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_TB_IM_NODE_STATUS, "0"))) {
							timer.cancel();

							// The top versions become current only after all three imports are
							// done, so an unfinished import leaves the old versions in place.
							String ctop = Constants.sharedProxy.getString(ShareType.CONTACT_VERSON_TOP, "0");
							String ntop = Constants.sharedProxy.getString(ShareType.NODE_VERSON_TOP, "0");
							Constants.sharedProxy.putString(ShareType.CONTACT_VERSON, ctop);
							Constants.sharedProxy.putString(ShareType.NODE_VERSON, ntop);
							Constants.sharedProxy.commit();

							// 3. 替换isNodeUpdate为false,表示更新数据已经完成
							isNodeUpdate = false;
							ToastUtil.showLongMsg((Context) msg.obj, "更新服务器数据已完成");
							// 4. 更新完成后，提醒进行页面刷新
							StaticUtil.isNeedRefleshContact = true;
							BaseActivity.isHaveNewVersion = false;
						}
					}
				}
			} else if (msg.what == 3) {
				ToastUtil.showLongMsg((Context) msg.obj, "启动后台更新服务器数据成功,勿退出程序!");
			}
		}
	};

	public static void update(final Context context) {
		Log.e("执行update更新整个数据>>>>>>>>>>>>>>>>>>>>>>>>");

		// This 1 s reset is queued on every call, even a refused one. For example, a start at t=0
		// sets updateDate false, the reset at t=1 s sets it true again, and a tap at t=2 s can
		// then start another refresh unless an importData flag is set.
		settingHandler.sendEmptyMessageDelayed(0, 1000);
		if (DBManager.importData) {
			ToastUtil.showLongMsg(context, "后台数据正在更新中....勿退出程序!");
		} else if (PersonSyn.importData) {
			ToastUtil.showLongMsg(context, "后台数据正在更新中....勿退出程序!");
		} else {
			if (SettingMainActivity.updateDate) {
				SettingMainActivity.updateDate = false;
				settingHandler.obtainMessage(3, context).sendToTarget();
				settingHandler.sendEmptyMessageDelayed(0, 5000);
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer thread only posts a message, so the status check, commit and
						// toasts run on the handler's thread, first after 1 s and then every
						// second.
						settingHandler.obtainMessage(1, context).sendToTarget();
					}
				}, 1000, 1 * 1000);

				// 2. 进行数据拉取
				// 2.1 重置数据状态
				Constants.sharedProxy.putString(ShareType.IMPORT_TB_IM_NODE_STATUS, "0");
				Constants.sharedProxy.putString(ShareType.IMPORT_PERSON_NODE_STATUS, "0");
				Constants.sharedProxy.putString(ShareType.IMPORT_PERSON_STATUS, "0");
				Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_PAGE, 0);
				Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_CURRENTPAGE, -1);
				Constants.sharedProxy.commit();
				Constants.dbManager.clearDBData();

				// Sync requests are issued only when NEED_UPDATE_SERVER is set; the reset and
				// database clear above happen either way.
				if (Constants.NEED_UPDATE_SERVER) {
					// 2.2 重新拉取所有节点数据
					new NodeSyn(context).synNodeFromServer();
					// 2.3 重新拉取所有联系人数据
					new PersonNodeAllSyn(context).request();
					new PersonExtSyn(context).synPersonExtFromServer();
					// 2.4 重新拉取全量联系人数据
					new PersonSyn(context).synPersonFromServer();
				}
			} else {
				ToastUtil.showLongMsg(context, "后台数据正在更新中....勿退出程序!");
			}
		}
	}

}
