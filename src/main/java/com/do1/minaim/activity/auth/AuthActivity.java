/*
 * Shows the screen after a successful login: it fills in the user's department, name, organisation
 * and contact count, records the welcome and guide flags in shared preferences, and requests the
 * user's group list. The group reply arrives in response(), which stores it in groupList and posts
 * message 4 to threadHandler, so each group is written as a cache row on the main thread. onStart
 * decides what to resync from the server. Nodes are fetched again when the stored previous mobile
 * differs from the current one, and the full node and person set is fetched when the person-import
 * status is not "1". The buttons lead to the main screen, a bottom dialog, or the contact chooser.
 */
package com.do1.minaim.activity.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.do1.dqdp.android.common.ContactInfo;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.activity.index.IndexActivity;
import com.do1.minaim.activity.invite.InviteActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.db.GetContactVersion;
import com.do1.minaim.db.NodeSyn;
import com.do1.minaim.db.PersonExtSyn;
import com.do1.minaim.db.PersonNodeAllSyn;
import com.do1.minaim.db.PersonSyn;
import com.do1.minaim.db.model.IndexCache;
import com.do1.minaim.db.model.Person;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.server.NetHelper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuthActivity extends BaseActivity implements ResponseHandler {
	/**
	 * dialog4 is rebuilt on every onStart, so messages 0 and 1 act on the instance from the latest
	 * start.
	 */
	private DialogImport dialogimp, dialog4;
	private DialogForBottom dialog;
	private int count = 0, connectionCount = 0;
	private ProgressBar importProgress;
	private TextView title, showProText;
	private DialogTip dialogTip;
	private boolean personFlag = false;
	boolean startFalg = false;
	boolean isNet = false;
	int resultCount = 0, connectionIsNet = 0;
	/**
	 * Divisor for the progress percentage in message 0, so it must be above zero before such a
	 * message is handled.
	 */
	private int total = 0;
	private List<Person> inviteList = new ArrayList<Person>();
	private Context context;
	private List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity. What 0
	 * to 5 mean: progress update, show progress, show tip, hide tip, store groups, hide the
	 * progress layout.
	 */
	private Handler threadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // 更新进度条
					// Multiplying before dividing keeps integer precision: arg1 = 30 and total =
					// 120 give 3000 / 120 = 25. arg2 == 1 marks the last step and closes the
					// dialog.
					int progress = msg.arg1 * 100 / total;
					dialog4.setProgressBar(progress);
					if (msg.arg2 == 1) {
						dialog4.dismiss();
					}
					break;
				case 1: // 显示进度条界面
					dialog4.show();
					dialog4.setProgressBar(0);
					break;
				case 2: // 显示温馨提示
					dialogTip.show();
					break;
				case 3: // 隐藏温馨提示
					if (dialogTip != null && dialogTip.isShowing())
						dialogTip.dismiss();
					break;
				case 4: // 从服务器取群组返回
					// Each group becomes one unpinned group row with zero unread, owned by the
					// current user, with groupId as both chat and target id. Concatenating with ""
					// turns a missing key into the text "null" rather than a null field.
					for (Map<String, Object> map : groupList) {
						IndexCache indexCache = new IndexCache();
						indexCache.chatId = "" + map.get("groupId");
						indexCache.targetId = "" + map.get("groupId");
						indexCache.name = "" + map.get("groupName");
						indexCache.unread = "0";
						indexCache.isGroup = "1";
						indexCache.belongUser = uservo.userId;
						indexCache.isTop = "0";//表示不置顶
						indexCache.isCanDel = "0";
						Constants.dbManager.addCache(indexCache);
					}
					break;
				case 5:
					aq.id(R.id.progressLayout).gone();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Plain main-thread handler that dataSuccess uses to post contact work.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_success);
		aq = new AQuery(this);
		context = this;
		setHeadView(findViewById(R.id.headLayout), 0, "", "认证成功", 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.centerTitle, R.id.inputBtn, R.id.jumpBtn);
		initItems();
		IndexActivity.isRing = false;
		if (Constants.NEED_UPDATE_SERVER) {
			GetContactVersion getContactVersion = new GetContactVersion(this);
			getContactVersion.getContactVerson();
		}
		aq.id(R.id.personCount).getTextView()
				.setText(Html.fromHtml("集团通讯录：<font color='#ffb830'>" + uservo.simpleVO.userCount + "人</font>"));
		aq.id(R.id.tipscontent).getTextView()
				.setText(Html.fromHtml("<font color='#ffb830'>温馨提示：</font>系统将会自动导入您所在部门节点的同事通讯录到手机通讯录！"));
		dialogTip = new DialogTip(context, R.style.dialog, "温馨提示", "正在从云端同步通讯录到客户端，请勿关闭...");
		dialogTip.setCanceledOnTouchOutside(false);
		Map<String, Object> map = new HashMap<String, Object>();
		// The reply to this request is delivered to response(), which fills groupList.
		send(ReceiviType.LIST_GROUP, getCmdId(), BroadcastType.listGroup, map);

		// App types "3" and "4" show a welcome overlay whose go button opens the first tab of
		// MainActivity, clearing activities above it.
		if ("3".equals(Constants.appType) || "4".equals(Constants.appType)) {
			aq.id(R.id.welcomeLayout).visible();
			aq.id(R.id.welcomeLayout).clicked(null);
			String nameStr = uservo.personName + "(" + uservo.deptName + ")";
			aq.id(R.id.welcome_name).text(nameStr);
			aq.id(R.id.goBtn).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MainActivity.class);
					MainActivity.mTabId = MainActivity.TAB1_NAME;
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			// Both branches store welcome as false together with the current version.
			Constants.sharedProxy.putBoolean(ShareType.welcome, false);
			Constants.sharedProxy.putString(ShareType.welcomeVersion, getVersion());
			Constants.sharedProxy.commit();
		} else {
			// guideAuth defaults to true. The flag is reset when it is still true or the stored
			// version differs from getVersion(), as after an app update.
			boolean auth = Constants.sharedProxy.getBoolean(ShareType.guideAuth, true);
			String v = Constants.sharedProxy.getString(ShareType.guideAuthVersion, "");
			if (auth || !v.equals(getVersion())) {
				Constants.sharedProxy.putBoolean(ShareType.guideAuth, false);
				Constants.sharedProxy.putString(ShareType.guideAuthVersion, getVersion());
				Constants.sharedProxy.commit();
			}
			Constants.sharedProxy.putBoolean(ShareType.welcome, false);
			Constants.sharedProxy.putString(ShareType.welcomeVersion, getVersion());
			Constants.sharedProxy.commit();
		}
		Constants.dbManager.delLogo();
		IndexActivity.topList.clear();
		Constants.sharedProxy.putString(ShareType.IS_LOGIN_FIRST, "1");
		Constants.sharedProxy.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Built here rather than in onCreate, so each start gets a fresh dialog.
		dialog4 = new DialogImport(this, R.style.dialog);
		dialog4.setCanceledOnTouchOutside(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("wholeOrg",true);
		//判断是否是同一个账号,不是则再同步组织结构
		String mobile = Constants.sharedProxy.getString("beforeUser", "");
		// beforeUser holds the previously logged-in mobile; an empty value means no earlier user,
		// so nothing is wiped. When it differs from the current mobile, the node table is cleared,
		// its import status set to "1", and nodes fetched again.
		if (mobile.length() > 0 && !uservo.mobile.equals(Constants.sharedProxy.getString("beforeUser", ""))) {
			Constants.dbManager.deleteNodeAll();
			Constants.sharedProxy.putString(ShareType.IMPORT_TB_IM_NODE_STATUS, "1");
			Constants.sharedProxy.commit();
			NodeSyn nodeSyn = new NodeSyn(this);
			nodeSyn.synNodeFromServer();
		}
		// With the default "0" the endsWith test fails, so a first run does the full sync.
		if (!"1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0"))) {
			// Needs both network and NEED_UPDATE_SERVER; the order is nodes, person-node links,
			// person extensions, then persons.
			if (NetHelper.IsHaveInternet(getApplication()) && Constants.NEED_UPDATE_SERVER) {
				NodeSyn nodeSyn = new NodeSyn(this);
				nodeSyn.synNodeFromServer();
				PersonNodeAllSyn personNodeAll = new PersonNodeAllSyn(this);
				personNodeAll.request();
				PersonExtSyn extSyn = new PersonExtSyn(this);
				extSyn.synPersonExtFromServer();
				PersonSyn personSyn = new PersonSyn(this);
				personSyn.synPersonFromServer();
			} else {
				ToastUtil.showLongMsg(this, "请检查网络连接。。");
				aq.id(R.id.importMore).clickable(true);
				aq.id(R.id.importSome).clickable(true);
			}
		}
		// Re-enabled on every start, because onClick disables each row before opening the chooser.
		aq.id(R.id.importMore).clickable(true);
		aq.id(R.id.importSome).clickable(true);
	}

	public void getListNodePersonRef() {
	}

	public void initItems() {
		String jumpText = "进入" + Constants.appName;
		aq.id(R.id.jumpBtn).text(jumpText);
		String nameText = uservo.deptName + uservo.personName;
		aq.id(R.id.name).text(nameText);
		aq.id(R.id.companyName).text(uservo.orgName);
		aq.id(R.id.importSome).clicked(this);
		aq.id(R.id.importMore).clicked(this);
		aq.id(R.id.progressLayout).clicked(this);
		// App type "3" swaps in alumni wording and spaces the department from the name.
		if ("3".equals(Constants.appType)) {
			aq.id(R.id.name).text(uservo.deptName + "    " + uservo.personName);
			aq.id(R.id.personCount).getTextView()
					.setText(Html.fromHtml("通讯录：<font color='#ffb830'>" + uservo.simpleVO.userCount + "人</font>"));
			aq.id(R.id.row1).text("导入本期校友通讯录到手机");
			aq.id(R.id.row2).text("导入更多校友通讯录到手机");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.inputBtn) {
			// The width can only be widened after show(), so it is then set to the full display
			// width.
			dialog = new DialogForBottom(context, R.style.dialog);
			dialog.setCanceledOnTouchOutside(false);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.mystyle);
			dialog.show();

			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			dialog.getWindow().setAttributes(lp);
		} else if (id == R.id.jumpBtn) {
			Intent intent = new Intent(context, MainActivity.class);
			MainActivity.mTabId = MainActivity.TAB1_NAME;
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (id == R.id.centerTitle) {
			// 标题点击不做处理
		} else if (id == R.id.importSome) {
			// Disabled to block repeated taps until onStart re-enables it; "from" is "3" here and
			// "2" for importMore.
			aq.id(R.id.importSome).clickable(false);
			Intent intent = new Intent(ActivityNames.ChooseContactActivity);
			intent.putExtra("from", "3");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
			Wechat.clear();
		} else if (id == R.id.importMore) {
			aq.id(R.id.importMore).clickable(false);
			Intent intent = new Intent(ActivityNames.ChooseContactActivity);
			intent.putExtra("from", "2");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
			Wechat.clear();
		}
	}

	/**
	 * With more than four entries, four distinct random indices are drawn. The set rejects
	 * repeats, so the loop keeps drawing until it holds four, and it keeps draw order. For size
	 * 10, each draw truncates a value in [0,10) to 0..9. Otherwise the whole list is shared.
	 */
	public void setInviteList() {
		List<Person> tList = new ArrayList<Person>();
		if (inviteList.size() > 4) {
			Set<Integer> mySet = new LinkedHashSet<Integer>();
			while (mySet.size() < 4) {
				double random = (Math.random() * inviteList.size());
				mySet.add((int) random);
			}
			Iterator<Integer> itt = mySet.iterator();
			while (itt.hasNext()) {
				tList.add(inviteList.get(itt.next()));
			}
			InviteActivity.inviteList = tList;
		} else {
			InviteActivity.inviteList = inviteList;
		}
		Log.e("邀请列表大小：" + InviteActivity.inviteList.size());
	}

	@Override
	public void response(int cmdId, ResultObject dataObj) {
		groupList = dataObj.getListMap();
		threadHandler.sendEmptyMessage(4);
	}

	@Override
	public void dataSuccess(final ResultObject ro) {
		// Both branches post to the main-thread handler. An empty list only shows a toast;
		// otherwise the maps are converted to ContactInfo and batch-updated into the phone
		// contacts.
		if (ro.getListMap().size() == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShortMsg(AuthActivity.this, "没有需要更新到通讯录的数据");
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					List<ContactInfo> infolist = dataParse.setMap2Info(ro.getListMap());
					contactUtil.batchUpdateAndAddContact(importHandler, infolist, AuthActivity.this, true, true);
				}
			});
		}
	}

}
