/*
 * Lets the user pick group members to reply to. onCreate reads targetId and content from the
 * intent, request asks the session manager for the group's info, and response parses the member
 * list and group map before signalling the handler to build the list. The handler drops the
 * current user from personList, creates a SayToListAdapter, and shows or hides the progress layout
 * on messages 2 and 3. Row taps flip a checkbox and record it in the adapter's static selection
 * map. The right header button then gathers the checked names and returns them with result code
 * 999.
 */
package com.do1.minaim.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SayToChooseActivity extends BaseActivity {
	private Context context;
	private ListView listView;
	private SayToListAdapter adapter;
	private String targetId; // 群组Id
	private String content = "";
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> personList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> mapGroup = new HashMap<String, Object>(); // 群信息

	public String MOBILE = "mobile";
	public String PERSON_ID = "personId";
	public String USER_ID = "userId";
	public String PERSON_NAME = "personName";
	public String SHORT_MOBILE = "shortMobile";

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				for (int i = 0; i < personList.size(); i++) {
					Map<String, Object> map = personList.get(i);
					// Concatenating with "" turns the stored userId, whatever its type or even
					// null, into a string before comparing it with the logged-in user's id.
					if (("" + map.get(USER_ID)).equals(uservo.userId)) { // 移除自己
						int p = i;
						personList.remove(p);
					}
				}
				// The adapter is only built here, after member data has arrived, and the
				// right-button handler in onClick reads it together with the static selection map
				// it creates.
				adapter = new SayToListAdapter(context, personList, getUserLogoUrl(), content);
				listView.setAdapter(adapter);
			} else if (msg.what == 1) {
				
			}else if(msg.what==2){
				// Message 2 is sent by request before the network call, so the progress layout
				// shows while waiting.
				aq.id(R.id.progressLayout).visible();
			}else if(msg.what==3){
				// Message 3 is sent at the end of every response, so the progress layout hides
				// after any reply.
				aq.id(R.id.progressLayout).gone();
			}else if(msg.what==4){
				
			}else if(msg.what==5){
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.say_to_choose);
		setHeadView(findViewById(R.id.headLayout), R.drawable.back, "", "选择回复的人", R.drawable.btn_contact_head2, "确定", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.rightImage);
		// A missing extra becomes an empty string, so the group request and the "@name" checks
		// never see null.
		targetId = getIntent().getStringExtra("targetId") != null ? getIntent().getStringExtra("targetId") : "";
		content = getIntent().getStringExtra("content") != null ? getIntent().getStringExtra("content") : "";
		init();
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 初始化数据
	 * @return void 返回类型
	 */
	public void init() {
		context = SayToChooseActivity.this;
		aq = new AQuery(this);
		listView = (ListView) this.findViewById(R.id.listView);
		request();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose "@name" already appears in the content are shown checked by the
				// adapter and cannot be toggled here; for example, with content "hi @Li", tapping
				// Li's row does nothing.
				String name = personList.get(position).get("personName").toString();
				if (!(content.contains("@" + name))) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
					cb.toggle();
					// 将CheckBox的选中状况记录下来
					SayToListAdapter.getIsSelected().put(position, cb.isChecked());
				}
			}
		});
	}

	@Override
	public void request() {
		// Progress is shown first; response hides it again with message 3.
		handler.obtainMessage(2).sendToTarget();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// 获取群成员信息
		dataMap.put("groupId", targetId);
		// The reply comes back through response with command type GROUP_INFO.
		Constants.sessionManager.send(ReceiviType.GROUP_INFO, getCmdId(), BroadcastType.SayToMemberInfo, dataMap);
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (ReceiviType.GROUP_INFO.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				try {
					// 成员列表
					Object obj = result.getDataMap().get("member");
					// personList is replaced by a new list, which the handler then filters and
					// hands to the adapter as that adapter's list.
					personList = JsonUtil.jsonArray2List(new JSONArray(obj.toString()));
					// 群信息
					Object groupObj = result.getDataMap().get("group");
					mapGroup = JsonUtil.json2Map(groupObj.toString());
					handler.obtainMessage(0).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs for every response, including failures, JSON errors and other command types, so the
		// spinner never stays up.
		handler.obtainMessage(3).sendToTarget();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		switch (viewId) {
		case R.id.leftImage:
			break;
		case R.id.rightImage:
			Intent in = new Intent();
			// The selection map holds one entry per adapter row, filled by the adapter's initDate,
			// so index i addresses the same row in adapter.list.
			for (int i = 0; i < SayToListAdapter.getIsSelected().size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				if (SayToListAdapter.getIsSelected().get(i)) {
					System.out.println("Name-----" + adapter.list.get(i).get("personName"));
					map.put("personName", adapter.list.get(i).get("personName"));
					list.add(map);
				}
			}
			// The caller reads the chosen names from the "personName" extra, each one wrapped in
			// its own map.
			in.putParcelableArrayListExtra("personName", (ArrayList) list);
			setResult(999, in);
			finish();
			break;
		default:
			break;
		}
	}

	public String getUserLogoUrl() {
		// Base URL for avatars; the adapter appends the member's userId and ".jpg".
		return SERVER_URL +getString(R.string.headlogo_url);
	}

}
