/*
 * Shows a menu of bulk actions for contacts already selected on another screen, reading the
 * selection from static state on Wechat (idlist and its getters). Some clicks act at once, such as
 * sending SMS or handing the list to MutilChat. Others send a session command and wait: response()
 * hides the progress layout and, on success, opens the new group chat or posts to the handler. The
 * handler marks contacts as starred in the local database and closes the screen. onPause and
 * onResume set Wechat.skipClearOnce to true while paused and false once resumed.
 */
package com.do1.minaim.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.chat.MutilChat;
import com.do1.minaim.activity.chat.MutilChatActivity;
import com.do1.minaim.activity.invite.CallUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

public class DoMoreActivity extends BaseActivity {
	/**
	 * Keeps this activity as a Context for the anonymous listener and the handler.
	 */
	private Context context;
	/**
	 * Held in a field so the sure-button listener can dismiss the same dialog.
	 */
	Dialog2Horbtn msgDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.do_more);
		context = this;

		// aq must exist before initItems and onClick use it.
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "更多操作", 0, "", null, null);
		// Routes clicks on all six option rows to this activity's onClick.
		ListenerHelper.bindOnCLickListener(this, this, R.id.startChat, R.id.mass, R.id.invite, R.id.addLocal, R.id.starTag, R.id.mutil_chat);

		initItems();
	}

	/**
	 * 初始化选项类型
	 */
	public void initItems() {
		aq.id(R.id.tv_invite_txt).text("邀请加入" + Constants.appName);
		// The star row and its divider are hidden, so the starTag branch runs only if something
		// shows the row again.
		aq.id(R.id.start_line).gone();
		aq.id(R.id.starTag).gone();
	}

	public void back2view() {
		super.back2view();
		// Closes the screen after the base back handling.
		finish();
	}

	public void onResume() {
		Wechat.skipClearOnce = false;
		super.onResume();
	}

	public void onPause() {
		Wechat.skipClearOnce = true;
		super.onPause();
	}

	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.startChat) {
			// The progress layout stays visible until response() hides it; the screen closes here
			// only if startChat reports success.
			aq.id(R.id.progressLayout).visible();
			boolean success = Wechat.startChat(context, BroadcastType.Domore);
			if (success) {
				finish();
			}
		} else if (i == R.id.mass) {
			// Sends to the selected mobiles with an empty body.
			CallUtil.sendsms(context, Wechat.getMobilesForSMS(), "");
			finish();
		} else if (i == R.id.invite) {
			String mobiles = Wechat.getInviteList();
			// An empty invite list means every selected user already has the app, so no SMS is
			// sent.
			if (ValidUtil.isNullOrEmpty(mobiles)) {
				ToastUtil.showLongMsg(context, "您选择的用户都已经开通" + Constants.appName + "!");
			} else {
				CallUtil.sendsms(context, mobiles, getSmsMessage());
			}
		} else if (i == R.id.addLocal) {
			// Needs more than one entry in idlist; with a size of 1, only the toast appears.
			if (Wechat.idlist.size() <= 1) {
				ToastUtil.showShortMsg(context, "请选择联系人");
			} else {
				// Disabled to block repeat taps during the import; addDialogCallBack re-enables
				// it.
				aq.id(R.id.addLocal).clickable(false);
				addToLocal(Wechat.idlist, true);
			}
		} else if (i == R.id.starTag) {
			// 添加星标联系人
			msgDialog = new Dialog2Horbtn(context, R.style.dialog, "添加星标联系人");
			msgDialog.show();
			msgDialog.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
					aq.id(R.id.progressLayout).visible();
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("rosterId", Wechat.getChatIds());
					dataMap.put("add", true);
					// The reply comes back through response() with the STAR_ROSTER_EDIT command
					// type.
					Constants.sessionManager.send(ReceiviType.STAR_ROSTER_EDIT, BaseActivity.getCmdId(), BroadcastType.Domore, dataMap);
				}
			});

		} else if (i == R.id.mutil_chat) {// 多人聊天
			// Copies the selection into MutilChat.idlist before launching; the "isDoMoreChat"
			// extra marks where the screen was started from.
			MutilChat.idlist.addAll(Wechat.idlist);
			Intent intent = new Intent(context, MutilChatActivity.class);
			intent.putExtra("isDoMoreChat", "yes");
			startActivity(intent);
			finish();
		}

	}

	public void addDialogCallBack() {
		super.addDialogCallBack();
		aq.id(R.id.addLocal).clickable(true);
	}

	public void response(int requestId, ResultObject responseDomain) {
		// Hides the progress for every response, failures included.
		aq.id(R.id.progressLayout).gone();
		if (ReceiviType.CREATE_GROUP.equals(responseDomain.getCmdType())) {// 建立聊天室
			if (responseDomain.isSuccess()) {
				Map<String, Object> map = responseDomain.getDataMap();
				Intent intent = new Intent(ActivityNames.Chat2Activity);
				intent.putExtra("chatId", createChatId(""));
				// String concatenation turns a missing map value into the text "null".
				intent.putExtra("targetId", "" + map.get("groupId"));
				intent.putExtra("name", "" + map.get("groupName"));
				intent.putExtra("isGroupChat", "1");

				context.startActivity(intent);
				this.finish();
			}
		} else if (ReceiviType.STAR_ROSTER_EDIT.equals(responseDomain.getCmdType())) {
			if (responseDomain.isSuccess()) {
				// Posts to the handler, so the toast, database update and finish run in
				// handleMessage.
				handler.obtainMessage(0).sendToTarget();
			}
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastUtil.showLongMsg(context, "添加星标联系人成功!");
				// Each selected user is starred locally only after the server reports success.
				for (Map<String, Object> map : Wechat.idlist) {
					String userId = "" + map.get("userId");
					Constants.dbManager.updateToStar(userId);
				}
				finish();
			}
			if (msg.what == 1) {
				progressBar.setProgress(msg.arg1);
				// Percent is arg1 / size * 100, truncated; for example, 3 of 8 gives 37.5, shown
				// as 37%.
				proText.setText(((int) ((float) msg.arg1 / Wechat.idlist.size() * 100) + "%     成功导入联系人" + msg.arg1 + "个"));
			}
			if (msg.what == 2) {
				Toast.makeText(DoMoreActivity.this, "成功导入联系人" + msg.arg1 + "个", 1000).show();
				finish();
			}
		}
	};
}
