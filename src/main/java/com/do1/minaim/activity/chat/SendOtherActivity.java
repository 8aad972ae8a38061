/*
 * Lets the user choose where to send a copied message. The current user's cached chats are listed
 * and re-queried as the search text changes, and a contact picker can start a new chat instead.
 * Tapping a cached chat, or returning from the picker, shows a DialogSendOther built with a
 * position: a list index, -1 for one picked contact, or -100 for several. sure either opens
 * Chat2Activity directly with copyMsg and msgtype, or sends a CREATE_GROUP request; response then
 * opens the new group chat. Wechat.idlist holds the picker's selection between these steps.
 */
package com.do1.minaim.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogSendOther;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.activity.index.LogoUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.MyAdapter;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.MapUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择发送的目标人
 * 
 */
public class SendOtherActivity extends BaseActivity implements BaseAdapterWrapper.ItemViewHandler {
	private BaseAdapterWrapper mAdapter;
	private ListView listview;
	private EditText keywordEdit;
	private String keyword = "";
	/**
	 * The adapter is built on this exact list instance, so the search handler refills it in place
	 * rather than replacing it.
	 */
	private List<Map<String, Object>> chatList = new ArrayList<Map<String, Object>>();
	private String copyMsg;
	private String msgtype;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Re-reads the search text and reloads matching cached chats, showing the no-result
			// view when the query returns nothing.
			if (msg.what == 0) {
				chatList.clear();
				keyword = aq.id(R.id.keyword).getText().toString();
				// Clearing and adding into the same list keeps the adapter's reference valid, so
				// notifyDataSetChanged shows the new rows.
				chatList.addAll(Constants.dbManager.queryMapCache(uservo.userId, keyword, null));
				if (chatList.size() == 0) {
					aq.id(R.id.noResult).visible();
				} else {
					aq.id(R.id.noResult).gone();
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_other_chat);
		aq = new AQuery(this);
		// Missing extras become empty strings, so later putExtra calls always pass a value.
		copyMsg = getIntent().getStringExtra("copyMsg") != null ? getIntent().getStringExtra("copyMsg") : "";
		msgtype = getIntent().getStringExtra("msgtype") != null ? getIntent().getStringExtra("msgtype") : "";
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "选择", 0, "", null, null);
		initItems();
	}

	public void initItems() {
		ListenerHelper.bindOnCLickListener(this, this, R.id.createLayout);
		// Loads the cache once with the empty keyword, giving the full list, before the adapter is
		// created in initList.
		chatList = Constants.dbManager.queryMapCache(uservo.userId, keyword, null);
		listview = aq.id(R.id.listview).getListView();
		listview.setOnItemClickListener(itemclick);
		keywordEdit = aq.id(R.id.keyword).getEditText();
		keywordEdit.setHint("搜索");
		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every keystroke, so each change reruns the database query.
				handler.sendEmptyMessage(0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		initList();
	}

	public void initList() {
		// Each entry in from names the map key bound to the view id at the same index in to.
		String[] from = new String[] { "name", "date", "content" };
		int[] to = new int[] { R.id.name, R.id.date, R.id.content };

		// The wrapper routes each row back to handleItemView for the date, card title and logo
		// handling that plain key binding can't do.
		if (mAdapter == null) {
			MyAdapter simpleAdapter = new MyAdapter(this, chatList, R.layout.send_other_item, from, to);
			mAdapter = new BaseAdapterWrapper(simpleAdapter, this);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		switch (viewId) {
		case R.id.createLayout:
			// The picker starts from a fresh Wechat selection plus addMyself; its result is
			// handled in onActivityResult when the result code is 20.
			Wechat.clear();
			Wechat.addMyself();
			Intent i = new Intent(ActivityNames.ChooseContactActivity);
			i.putExtra("from", "4");
			startActivityForResult(i, 100);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleItemView(final BaseAdapter adapter, final int position, View itemView, final ViewGroup parent) {
		// Formats the raw date value, converted to a string, for display.
		String date = DateUtil.getDatestr("" + chatList.get(position).get("date"));
		// Card messages store JSON, so the row shows its title; if parsing fails, the content
		// bound by MyAdapter stays as it is.
		if (MessageType.TYPE_CARD.equals(chatList.get(position).get("messagetype"))) {
			try {
				JSONObject jsonobj = new JSONObject(chatList.get(position).get("content").toString());
				String title = jsonobj.getString("title");
				((TextView) itemView.findViewById(R.id.content)).setText(title);
			} catch (Exception e) {
			}
		}
		((TextView) itemView.findViewById(R.id.date)).setText(date);

		ImageView imageViewPersion = (ImageView) itemView.findViewById(R.id.logo_persion);
		ImageView imageViewGroup = (ImageView) itemView.findViewById(R.id.logo_group);
		ImageView imageViewService = (ImageView) itemView.findViewById(R.id.logo_service);
		// isGroup "3" shows the public-account logo, "1" the group logo built by LogoUtil, and any
		// other value the person's avatar. Only one of the three image views is visible at a time.
		if ("3".equals(chatList.get(position).get("isGroup"))) {// 公共消息
			imageViewService.setVisibility(View.VISIBLE);
			imageViewPersion.setVisibility(View.GONE);
			imageViewGroup.setVisibility(View.GONE);

			String tartgetId = chatList.get(position).get("targetId").toString();
			ImageViewTool.getIndexAsyncImageBg(getPublicLogo(tartgetId), imageViewService, 0, true, 8, false);
		} else if ("1".equals(chatList.get(position).get("isGroup"))) {
			imageViewService.setVisibility(View.GONE);
			imageViewPersion.setVisibility(View.GONE);
			imageViewGroup.setVisibility(View.VISIBLE);
			String userId = chatList.get(position).get("targetId").toString();
			LogoUtil.indexFillImage(this, userId, imageViewGroup);
		} else {
			imageViewService.setVisibility(View.GONE);
			imageViewPersion.setVisibility(View.VISIBLE);
			imageViewGroup.setVisibility(View.GONE);
			String userId = "" + chatList.get(position).get("targetId");
			ImageViewTool.getIndexAsyncImageBg(getUserLogoUrl(userId), imageViewPersion, 0, true, 10, false);
		}
	}

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String name = chatList.get(position).get("name").toString();
			// false marks an existing chat; the position lets sure read that row of chatList.
			DialogSendOther dialog = new DialogSendOther(SendOtherActivity.this, R.style.dialog, name, false, position);
			dialog.show();
		}
	};

	/**
	 * 点击OK创建群组
	 * 
	 * @param isCreate
	 */
	public void sure(boolean isCreate, int position) {
		if (isCreate) {
			// Two entries are treated as a one-to-one chat with the entry at index 1.
			if (Wechat.idlist.size() == 2) {
				String chatId = createChatId("" + Wechat.idlist.get(1).get("userId"));
				String name = "" + Wechat.idlist.get(1).get("personName");
				Intent intent = new Intent(ActivityNames.Chat2Activity);
				// CLEAR_TOP lets an existing Chat2Activity instance on the back stack be reused
				// with the new extras.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("chatId", chatId);
				intent.putExtra("copyMsg", copyMsg);
				intent.putExtra("msgtype", msgtype);
				intent.putExtra("targetId", "" + Wechat.idlist.get(1).get("userId"));
				intent.putExtra("name", name);
				intent.putExtra("isGroupChat", "0");
				startActivity(intent);
				// The selection is cleared only after its values have been copied into the intent.
				Wechat.clear();
				finish();
			} else {
				// More than two entries create a group under a fixed default name; the chat opens
				// only when response sees CREATE_GROUP succeed.
				final String name = "未命名群组";
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("groupName", name);
				dataMap.put("adminId", uservo.userId);
				dataMap.put("remark", "");
				dataMap.put("members", Wechat.getChatIds());
				Constants.sessionManager.send(ReceiviType.CREATE_GROUP, getCmdId(), BroadcastType.Sendother, dataMap);
			}
		} else {
			// For an existing chat, the ids, name and group flag are copied from the cached row
			// using the MapUtil keys.
			Intent intent = new Intent(ActivityNames.Chat2Activity);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("copyMsg", copyMsg);
			intent.putExtra("msgtype", msgtype);
			intent.putExtra("chatId", "" + chatList.get(position).get(MapUtil.MAP_CHATID));
			intent.putExtra("targetId", "" + chatList.get(position).get(MapUtil.MAP_TARGET_ID));
			intent.putExtra("name", "" + chatList.get(position).get(MapUtil.MAP_NAME));
			intent.putExtra("isGroupChat", "" + chatList.get(position).get(MapUtil.MAP_ISGROUP));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		// Failed CREATE_GROUP replies and other command types leave the screen open with
		// Wechat.idlist untouched.
		if (ReceiviType.CREATE_GROUP.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				Map<String, Object> mapGroup = result.getDataMap();
				String targetId = "" + mapGroup.get("groupId");
				String name = "" + mapGroup.get("groupName");

				Intent intent = new Intent(ActivityNames.Chat2Activity);
				// Group chats get their chat id from createChatId with an empty argument, while
				// one-to-one chats pass the other user's id.
				intent.putExtra("chatId", createChatId(""));
				intent.putExtra("copyMsg", copyMsg);
				intent.putExtra("msgtype", msgtype);
				intent.putExtra("targetId", targetId);
				intent.putExtra("name", name);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isGroupChat", "1");
				startActivity(intent);
				// initLogo runs before Wechat.clear because it reads the member list still held in
				// idlist.
				LogoUtil.initLogo(targetId, Wechat.idlist);
				Wechat.clear();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20 from the picker is handled. With fewer than two selected entries, no
		// dialog is shown.
		if (resultCode == 20) {
			if (Wechat.idlist.size() == 2) { // 发起单聊
				String name = "" + Wechat.idlist.get(1).get("personName");
				// -1 carries no list index because the target comes from Wechat.idlist rather than
				// chatList.
				DialogSendOther dialog = new DialogSendOther(this, R.style.dialog, name, true, -1);
				dialog.show();
			} else if (Wechat.idlist.size() > 2) { // 发起群聊
				String name = "未命名群组";
				// -100 likewise marks a picker-based target; sure then takes the group-creation
				// branch because idlist has more than two entries.
				DialogSendOther dialog = new DialogSendOther(this, R.style.dialog, name, true, -100);
				dialog.show();
			}
		}
	}
}
