/*
 * Searches users by name on the server as the user types and lists the matches, each row offering
 * an add-friend action. Each text change sends a SEARCH_USER_BY_NAME request, and response()
 * receives every reply. personYunSearch then copies the rows into dataList, which initList binds
 * to the list once and refreshes afterwards. Adding someone opens FriendValidActivity when the
 * row's rosterNeedApply is "0"; otherwise it first requests USER_INFO and, from that reply, sends
 * ADD_ROSTER unless the pair are already friends. Tapping a row opens the friend detail screen
 * with the row's userId and personName.
 */
package com.do1.minaim.activity.contact.addfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.do1.common.util.AssertUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索好友
 * 
 */
public class FriendSearchActivity extends BaseActivity {

	/**
	 * Holds the activity itself, for the adapter and for anonymous listeners where this would mean
	 * the listener.
	 */
	private Context context;
	/**
	 * 搜索结果list
	 */
	private ListView listview = null;

	/**
	 * Created by initList on the first non-empty result and reused after that; it stays null until
	 * then, so callers check it before notifying.
	 */
	private BaseAdapterWrapper mAdapter;

	/**
	 * 输入的关键字
	 */
	private EditText keywordTxt;

	/**
	 * Last text read from keywordTxt, which is sent as personName in each search.
	 */
	private String keyword = "";

	/**
	 * Rows shown in the list, one map per search hit with every value stored as a string; it is
	 * cleared and refilled in place, never reassigned, so it stays the list object handed to the
	 * adapter.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	private int addPos = -1;

	/* 在数据集合中对应的领域字段名称 */
	final String NAME = "personName";
	/**
	 * These keys, together with NAME above, are used both to read the server's search rows and to
	 * store dataList rows; NAME also binds the row's name view in initList.
	 */
	final String NUMBER = "mobile";
	final String ORG_ID = "orgId";
	final String ELEMENT_TYPE = "elementType";
	final String STATUS = "status";
	final String SHOW_ORDER = "showOrder";
	final String USER_ID = "userId";
	final String STAR = "star";
	final String SORT_KEY = "pinyin";
	final String FRIENDS = "friends";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_search);

		context = this;
		aq = new AQuery(this);

		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "添加朋友", 0, "", null, null);

		initItems();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Wires the list, the keyword box and the clear button; it looks views up through aq, so it
	 * must run after setContentView and after aq is assigned.
	 */
	void initItems() {
		keywordTxt = aq.id(R.id.keyword).getEditText();

		listview = aq.id(R.id.listview).getListView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Values were stored as strings, so "" + keeps them unchanged; a missing key would
				// become the text "null".
				String userId = "" + dataList.get(position).get(USER_ID);
				String personName = "" + dataList.get(position).get(NAME);
				Intent intent = new Intent(ActivityNames.FriendsDetailActivity);
				intent.putExtra("userId", userId);
				intent.putExtra("personName", personName);
				startActivity(intent);
			}

		});
		
		keywordTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text starts a server search on each change, and the clear button
				// is visible only while there is text.
				if (s.length() >= 1) {
					aq.id(R.id.clearBtn).visible();
					keyword = keywordTxt.getText().toString();
					searchOnyun();

				} else {
					aq.id(R.id.clearBtn).gone();
					// An empty box empties the rows locally instead of searching, and refreshes
					// only if an adapter already exists.
					dataList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		aq.id(R.id.clearBtn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with length 0, which clears the results.
				keywordTxt.setText("");
			}
		});

	}

	void initList() {
		// The adapter is created only when there is something to show or one already exists: a
		// first search with 0 hits leaves the list without an adapter, while a later 0-hit search
		// refreshes the existing one to empty.
		if (dataList.size() != 0 || mAdapter != null) {
			if (mAdapter == null) {
				String[] from = { NAME };
				int[] to = { R.id.name };
				SimpleAdapterAdvance adapter = new SimpleAdapterAdvance(context, dataList, R.layout.contact_list_item, from, to);

				// The wrapper lets itemViewHandler adjust each row's add button and clicks on top
				// of the plain name binding.
				mAdapter = new BaseAdapterWrapper(adapter, itemViewHandler);

				listview.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	public void searchOnyun() {
		// The progress layout stays visible until response() hides it on the next reply of any
		// type.
		aq.id(R.id.progressLayout).visible();
		keyword = keywordTxt.getText().toString();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("personName", keyword);
		dataMap.put(ORG_ID, uservo.orgId);
		// The reply is handled in response() under SEARCH_USER_BY_NAME.
		Constants.sessionManager.send(ReceiviType.SEARCH_USER_BY_NAME, getCmdId(), BroadcastType.FriendSearch, dataMap);
	}

	/**
	 * Dispatches each server reply by command type: search results refill the list, and
	 * APPLY_ROSTER replies and failures show the server's description. A successful ADD_ROSTER
	 * also flags contacts for refresh, and a USER_INFO reply continues the direct add flow.
	 */
	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		aq.id(R.id.progressLayout).gone();
		if (ReceiviType.SEARCH_USER_BY_NAME.equals(result.getCmdType())) {
			personYunSearch(result.getListMap());
		} else if (ReceiviType.APPLY_ROSTER.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				ToastUtil.showShortMsg(this, result.getDesc());
			} else
				ToastUtil.showShortMsg(this, result.getDesc());
		} else if (ReceiviType.ADD_ROSTER.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				ToastUtil.showShortMsg(this, "你已经成功添加对方为好友");
				StaticUtil.isNeedRefleshContact = true;
			} else
				ToastUtil.showShortMsg(this, result.getDesc());
		} else if (ReceiviType.USER_INFO.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				// A rosterMeToUser of 2 or more means the other user is already a friend, so
				// nothing is sent; a value of 1, for example, leads to ADD_ROSTER.
				int rosterMeToUser = Integer.parseInt(result.getDataMap().get("rosterMeToUser").toString());
				JSONObject user = (JSONObject) result.getDataMap().get("user");
				if (rosterMeToUser >= 2) {
					// 对方已经是自己的好友
					ToastUtil.showLongMsg(context, "对方已经是你的好友");
				} else {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					// optType 0 with focusId asks to add the user read from the USER_INFO reply;
					// the outcome returns as ADD_ROSTER above.
					paramMap.put("optType", 0);
					paramMap.put("focusId", user.optString("userId"));
					send(ReceiviType.ADD_ROSTER, getCmdId(), BroadcastType.FriendSearch, paramMap);
				}
			} else {
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		}
	}

	/**
	 * 线上搜索
	 * @param resultList
	 */
	public void personYunSearch(List<Map<String, Object>> resultList) {
		// Rebuilds the rows from scratch, so each reply replaces the previous results instead of
		// extending them.
		dataList.clear();
		for (int i = 0; i < resultList.size(); i++) {
			String name = "" + resultList.get(i).get(NAME);
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, name);
			cv.put(USER_ID, "" + resultList.get(i).get(USER_ID));
			cv.put(STAR, "" + resultList.get(i).get(STAR));
			cv.put(NUMBER, "" + resultList.get(i).get(NUMBER));
			cv.put(SORT_KEY, "" + resultList.get(i).get(SORT_KEY));
			cv.put(FRIENDS, "" + resultList.get(i).get(FRIENDS));
			cv.put(STATUS, "" + resultList.get(i).get(STATUS));
			// rosterNeedApply decides, in itemViewHandler, whether adding goes through the
			// verification screen.
			cv.put("rosterNeedApply", "" + resultList.get(i).get("rosterNeedApply"));

			dataList.add(cv);
		}

		initList();
	}

	/**
	 * First step of adding without verification: response() checks the USER_INFO reply before
	 * sending ADD_ROSTER.
	 */
	public void getUserInfo(String userId) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("needUserNodeType", Constants.needUserNodeType);
		send(ReceiviType.USER_INFO, getCmdId(), BroadcastType.FriendSearch, paramMap);
	}

	/**
	 * Runs for each row the adapter shows and sets the add button from that row's state; position
	 * indexes dataList, so the rows must match the adapter's current data.
	 */
	BaseAdapterWrapper.ItemViewHandler itemViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		@Override
		public void handleItemView(BaseAdapter adapter, final int position, View itemView, ViewGroup parent) {
			final String friends = "" + dataList.get(position).get(FRIENDS);
			final String userId = "" + dataList.get(position).get(USER_ID);
			final String status = "" + dataList.get(position).get(STATUS);
			final String rosterNeedApply = "" + dataList.get(position).get("rosterNeedApply");

			// The add button appears only when friends is empty, the row is not the logged-in user
			// and status is "1"; every other case falls to the else branch.
			if (AssertUtil.isEmpty(friends) && !userId.equals(uservo.userId) && "1".equals(status)) {
				itemView.findViewById(R.id.arraw).setVisibility(View.GONE);
				itemView.findViewById(R.id.addBtn).setVisibility(View.VISIBLE);
				((Button) itemView.findViewById(R.id.addBtn)).setText("添加");
				((Button) itemView.findViewById(R.id.addBtn)).setBackgroundResource(R.drawable.more_item_bg6);
				((Button) itemView.findViewById(R.id.addBtn)).setTextColor(getResources().getColor(R.color.white));

				itemView.findViewById(R.id.addBtn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Only the exact text "0" routes to verification; any other value,
						// including "null", adds directly.
						if ("0".equals(rosterNeedApply)) {
							// 此处需要加好友验证
							Intent intent = new Intent(context, FriendValidActivity.class);
							intent.putExtra("userId", userId);
							startActivity(intent);
						} else {
							/* 不需要验证，直接将此人添加为好友 */
							getUserInfo(userId);
						}

					}
				});
			} else {
				// "-1" marks a pending request, shown as disabled gray text; any other value shows
				// the arrow instead of the button.
				if ("-1".equals(friends)) {
					((Button) itemView.findViewById(R.id.addBtn)).setClickable(false);
					((Button) itemView.findViewById(R.id.addBtn)).setText("已申请");
					((Button) itemView.findViewById(R.id.addBtn)).setBackgroundColor(getResources().getColor(R.color.transparent));
					((Button) itemView.findViewById(R.id.addBtn)).setTextColor(getResources().getColor(R.color.gray));
				} else {
					itemView.findViewById(R.id.arraw).setVisibility(View.VISIBLE);
					itemView.findViewById(R.id.addBtn).setVisibility(View.GONE);
				}
			}

			// Gives the row view itself the same detail navigation as the list's item listener.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = "" + dataList.get(position).get(USER_ID);
					String personName = "" + dataList.get(position).get(NAME);
					Intent intent = new Intent(ActivityNames.FriendsDetailActivity);
					intent.putExtra("userId", userId);
					intent.putExtra("personName", personName);
					startActivity(intent);
				}

			});

		}

	};

}
