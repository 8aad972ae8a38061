/*
 * Contact picker built on ContactBaseActivity, always in multi-select mode, whose buttons depend
 * on the "from" intent extra: "1"/"4" confirm the choice, "2"/"3" import to the phone, and any
 * other value keeps the group-chat and more buttons. The chosen contacts live in Wechat, which
 * this screen reads for counts and ids and clears on back, cancel and successful chat creation.
 * onPause sets Wechat.skipClearOnce, and onResume clears the selection only while that flag is
 * false. When a CREATE_GROUP response succeeds, the screen opens the new group chat and stores a
 * session row for it.
 */
package com.do1.minaim.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.do1.minaim.R;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.IndexCache;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.Map;

/**
 * 选择联系人界面
 *
 */
public class ChooseContactActivity extends ContactBaseActivity {
	/**
	 * When false, onCreate skips initItems and ready, leaving the lists unbuilt.
	 */
	public boolean isChoose = true;
	/**
	 * Intent extra key; if present, its boolean sets is_not_choose_count_self, which relaxes the
	 * selection-count checks in onClick.
	 */
	public static final String IS_CHOOSE_SELF = "is_choose_self";

	@Override
	public String getBroadcastName() {
		return BroadcastType.Choose;
	}

	@Override
	public int getLeftLayout() {
		return R.layout.contact_list_item4;
	}

	@Override
	public int getItemLayout() {
		return R.layout.contact_list_item3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate so the base class can find its views in
		// this layout.
		setContentView(R.layout.contact_choose);
		super.onCreate(savedInstanceState);
		ListenerHelper.bindOnCLickListener(this, this, R.id.import2Phone,
				R.id.clearBtn, R.id.sure, R.id.leftBtn, R.id.leftImage,
				R.id.rightBtn, R.id.rightImage, R.id.searchYun, R.id.wechat,
				R.id.more);

		// Defaults to "0", which matches no branch in initItems, so those buttons stay as the
		// layout declares them.
		from = getIntent().getStringExtra("from") != null ? getIntent()
				.getStringExtra("from") : "0";
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(IS_CHOOSE_SELF)) {
			is_not_choose_count_self = getIntent().getBooleanExtra(IS_CHOOSE_SELF, false);
		}
		// Must be set before initItems, which labels rightImage "取消" from it.
		choose = true;
		if (isChoose) {
			initItems();
			ready();
		}
	}

	public void onCreate(Bundle savedInstanceState, boolean isOut) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!Wechat.skipClearOnce) {
			aq.id(R.id.tiptext).text("");
			Wechat.clear();
		}
		// Re-enables the import button, which is disabled while an import is running.
		if (choose) {
			aq.id(R.id.import2Phone).clickable(true);
			flashView();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Wechat.skipClearOnce = true;
		updateUi.obtainMessage(9).sendToTarget();
	}

	public void ready() {
		updateUI();
		super.ready(true);
	}

	@Override
	public void initItems() {
		// Hides or shows buttons per entry mode; "3" also swaps the header for a fixed title and a
		// back button.
		if ("1".equals(from) || "4".equals(from)) {
			aq.id(R.id.more).gone();
			aq.id(R.id.wechat).gone();
			aq.id(R.id.sure).visible();
		} else if ("2".equals(from)) {
			aq.id(R.id.more).gone();
			aq.id(R.id.wechat).gone();
			aq.id(R.id.sure).gone();
			aq.id(R.id.import2Phone).visible();
		} else if ("3".equals(from)) {
			aq.id(R.id.more).gone();
			aq.id(R.id.wechat).gone();
			aq.id(R.id.sure).gone();
			aq.id(R.id.import2Phone).visible();
			aq.id(R.id.tv_center).text("待导入人员列表");
			aq.id(R.id.tv_center).visible();
			aq.id(R.id.rightImage).gone();
			aq.id(R.id.centerLayout).gone();
			aq.id(R.id.leftImage).gone();
			aq.id(R.id.back).visible();
			aq.id(R.id.back).clicked(this);
		}
		// Set before super.initItems so the base list setup sees it.
		selectFlag = true;
		aq.id(R.id.rightImage).text(choose ? "取消" : "多选");
		super.initItems();
		showTab();
		// In mode "3" only the contact list is filled; the organization tree, cloud search and
		// empty-result views are hidden.
		if ("3".equals(from)) {
			aq.id(R.id.leftListview).gone();
			aq.id(R.id.searchYun).gone();
			aq.id(R.id.noResult).gone();
			fillContacts();
		}

	}

	public void showTab() {
		// Node contacts are hidden unless the feature flag is on and the user is an internal node,
		// and the title becomes "多选" while choosing.
		if (!Constants.showNodeContact || !uservo.internalNode) {
			leftListview.setVisibility(View.GONE);
			aq.id(R.id.tv_center).visible();
			aq.id(R.id.tv_center).text("通讯录");
			aq.id(R.id.centerLayout).gone();
			aq.id(R.id.leftImage).gone();
			if (choose) {
				aq.id(R.id.tv_center).text("多选");
			}
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.clearBtn) {
			if (!ValidUtil.isNullOrEmpty(keywordEdit.getText().toString())) {
				keywordEdit.setText("");
			}
		} else if (i == R.id.back) {
			finish();
		} else if (i == R.id.leftImage) {
			onBackClick(v);
		} else if (i == R.id.leftBtn) {
			onLeftItemClick(v);
		} else if (i == R.id.rightBtn) {
			onRightItemClick(v);
		} else if (i == R.id.rightImage) {
			// Inside ContactActivity this only leaves multi-select and restores the host's tabs;
			// here it drops the selection and closes the picker.
			if (this instanceof ContactActivity) {
				aq.id(R.id.rightImage).text("多选");
				choose = false;
				findViewById(R.id.bottomLayout).setVisibility(View.GONE);
				flashView();
				// 显示底部标签
				if (getParent() != null
						&& getParent().findViewById(android.R.id.tabs) != null
						&& getParent().findViewById(android.R.id.tabs).getVisibility()==View.GONE) {
					getParent().findViewById(android.R.id.tabs).setVisibility(
							View.VISIBLE);
				}
			} else {
				Wechat.clear();
				finish();
				overridePendingTransition(R.anim.activity_close,
						R.anim.activity_pause);
			}
		} else if (i == R.id.searchYun) {
			aq.id(R.id.progressLayout).visible();
			searchOnyun();
		} else if (i == R.id.wechat) {
			updateUi.obtainMessage(10, " 正在创建群组...")
					.sendToTarget();
			boolean success = Wechat.startChat(context, BroadcastType.Choose);
			// Counted as a failure only when startChat fails and at most one entry is selected;
			// for example, a failed start with three entries still clears and closes.
			if (!success && Wechat.getCount() <= 1) {
				ToastUtil.showShortMsg(context, "请选择联系人");
				updateUi.obtainMessage(9).sendToTarget();
			} else {
				Wechat.clear();
				if (aq.id(R.id.bottomLayout).getView()
						.getVisibility() == View.VISIBLE
						&& getParent() != null) {
					aq.id(R.id.rightImage).text("多选");
					choose = false;
					aq.id(R.id.bottomLayout).gone();
					flashView();
					// 显示底部标签
					if (getParent().findViewById(android.R.id.tabs) != null
							&& getParent().findViewById(android.R.id.tabs)
									.getVisibility() == View.GONE) {
						getParent().findViewById(android.R.id.tabs )
								.setVisibility(View.VISIBLE);
					}
				} else {
					finish();
				}
			}
		} else if (i == R.id.more) {
			// Unless is_not_choose_count_self is set, a count of 1 is rejected, so at least two
			// entries are needed; with it set only 0 is rejected. Example: count 1 with the flag
			// false shows the toast, with it true the action proceeds.
			if (Wechat.getCount() <= 1 && !is_not_choose_count_self) {
				ToastUtil.showShortMsg(context, "请选择联系人");
			} else if (Wechat.getCount() == 0) {
				ToastUtil.showShortMsg(context, "请选择联系人");
			} else {

				Intent intent = new Intent(context, DoMoreActivity.class);
				startActivity(intent);
			}
		} else if (i == R.id.sure) {
			if (Wechat.getCount() <= 1 && !is_not_choose_count_self) {
				ToastUtil.showShortMsg(context, "请选择联系人");
			} else if (Wechat.getCount() == 0) {
				ToastUtil.showShortMsg(context, "请选择联系人");
			} else {
				Intent data = new Intent();
				// Returns code 20 with no extras; the selection is not cleared here, so the caller
				// reads it from Wechat.
				setResult(20, data);
				finish();
			}
		} else if (i == R.id.import2Phone) {
			// 导入
			if (Wechat.getCount() <= 1 && !is_not_choose_count_self) {
				ToastUtil.showShortMsg(context, "请选择联系人");
			} else if (Wechat.getCount() == 0) {
				ToastUtil.showShortMsg(context, "请选择联系人");
			} else {
				// Blocks repeated imports until addDialogCallBack or onResume makes the button
				// clickable again.
				aq.id(R.id.import2Phone).clickable(false);
				addToLocal(Wechat.idlist,true);
			}
		}
	}
	
	@Override
	public void addDialogCallBack() {
		super.addDialogCallBack();
		aq.id(R.id.import2Phone).clickable(true);
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		// The group id serves as both chatId and targetId of the session row, which starts unread
		// 0, not pinned, with isCanDel 0.
		if (ReceiviType.CREATE_GROUP.equals(result.getCmdType()) && result.isSuccess()) {
			 Map<String, Object> map = result.getDataMap();
			// 转到聊天界面
			Intent intent0 = new Intent(ActivityNames.Chat2Activity);
			intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent0.putExtra("chatId", createChatId(""));
			intent0.putExtra("targetId", "" + map.get("groupId"));
			intent0.putExtra("name", "" + map.get("groupName"));
			intent0.putExtra("isGroupChat", "1");
			context.startActivity(intent0);
			// 更新会话表
			IndexCache indexCache = new IndexCache();
			indexCache.chatId = "" + map.get("groupId");
			indexCache.targetId = "" + map.get("groupId");
			indexCache.name = "" + map.get("groupName");
			indexCache.unread = "0";
			indexCache.isGroup = "1";
			indexCache.belongUser = uservo.userId;
			indexCache.isTop = "0";
			// 置可删除字段0
			indexCache.isCanDel = "0";
			Constants.dbManager.addCache(indexCache);
			Wechat.clear();
			if (aq.id(R.id.bottomLayout).getView()
						.getVisibility() == View.VISIBLE
					&& getParent() != null) {
				// Reuses the rightImage handler to leave multi-select and restore the tabs.
				aq.id(R.id.rightImage).click();
			} 
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Wechat.clear();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void resetList() {
		setLeftList();
		initList(publicList, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 显示底部标签
		if (getParent() != null
				&& getParent().findViewById(android.R.id.tabs) != null
				) {
			// Tabs are restored on destroy whatever their current visibility.
			getParent().findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
		}
	}
}
