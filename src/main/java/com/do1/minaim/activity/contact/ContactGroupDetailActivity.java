/*
 * Shows a group's members as a grid of five per row and lets the user open a member's details,
 * remove members, or open the group chat. onCreate reads the group id from the intent and renders
 * any members already stored in the local database. It then calls request, which asks for
 * GROUP_INFO and includes the stored group hash when one exists. response ignores replies marked
 * noChange; otherwise it parses the member and group JSON, saves both to the database and posts
 * message 0, which re-renders through initPersons. Avatars load later in batches through message
 * 11, and member taps are wired in showOrHideDelView.
 */
package com.do1.minaim.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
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
import org.json.JSONObject;

public class ContactGroupDetailActivity extends BaseActivity{
	private LinearLayout personLayout; // 群中测人
	private String delUserId = ""; // 删除的人
	private String isGroupChat;
	private boolean isDeleting = false; // 是否正在进行删除操作
	private Context context;
	/**
	 * Group record from the database or from the last GROUP_INFO reply; its creater entry is
	 * compared with the current user.
	 */
	private Map<String, Object> mapGroup = new HashMap<String, Object>();
	/**
	 * Per-member cell layouts from the last render, each tagged "userId,personName"; initPersons
	 * rebuilds the list and showOrHideDelView wires each cell.
	 */
	private List<View> delview = new ArrayList<View>();
	private List<Map<String, Object>> personList = new ArrayList<Map<String, Object>>();
	/**
	 * Map keys used to read member rows.
	 */
	public String MOBILE="mobile",PERSON_ID="personId",USER_ID="userId",PERSON_NAME="personName",SHORT_MOBILE="shortMobile";
	String groupId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contact_group_detail);
		context = this;
		handler.sendEmptyMessage(2);//显示进度条
		personLayout = (LinearLayout) findViewById(R.id.personLayout);
		isGroupChat = getIntent().getStringExtra("isGroupChat");
		if (isGroupChat == null) {
			isGroupChat = "";
		}
		groupId = getIntent().getStringExtra("groupId");
		ListenerHelper.bindOnCLickListener(this, this,R.id.exitGroup);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "",getIntent().getStringExtra("groupName"), 0,"", null, null);
		personList = Constants.dbManager.queryPersonByGroupId(groupId);
		// Cached members render at once through message 0, and the server request still follows to
		// refresh them; with no cache only the request runs and the progress layout stays up until
		// a reply renders.
		if(personList != null && personList.size() != 0){
			handler.obtainMessage(0).sendToTarget();
			request();
		}else{
			request();
		}
	}

	@Override
	public void request() {
		// This local shadows the field; the field is replaced only when the database holds a
		// record for this group.
		Map<String, Object> mapGroup = Constants.dbManager.findGroupHashByGroupId(groupId);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String groupHash = "";
		if(mapGroup.size() != 0){
			this.mapGroup = mapGroup;
			// The stored hash goes with the request; a reply flagged noChange then leaves the
			// cached members as they are.
			groupHash = mapGroup.get("groupHash").toString();
			dataMap.put("groupHash", groupHash);
		}
		dataMap.put("groupId", groupId);
		Constants.sessionManager.send(ReceiviType.GROUP_INFO, getCmdId(), BroadcastType.Contact, dataMap);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Despite the id, this button opens the group chat screen, passing chatId, the group id as
		// targetId, and the group name.
		case R.id.exitGroup:
			Intent intent = new Intent(ActivityNames.Chat2Activity);
			intent.putExtra("chatId", getIntent().getStringExtra("chatId"));
			intent.putExtra("targetId", getIntent().getStringExtra("groupId"));
			intent.putExtra("name", getIntent().getStringExtra("groupName"));
			intent.putExtra("isGroupChat", "1");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void response(int reqeustId, ResultObject result) {
		if (ReceiviType.GROUP_INFO.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				try {
					// A noChange value of "true" leaves the current list and the database rows
					// untouched.
					if(result.getDataMap().containsKey("noChange") && "true".equals(result.getDataMap().get("noChange").toString())){
					}else{
						Object obj1 = result.getDataMap().get("member");
						// member is read as a JSON array of person rows and group as a JSON
						// object; a JSONException skips both the save and the re-render.
						personList = JsonUtil.jsonArray2List(new JSONArray(obj1.toString()));
						Object obj2 = result.getDataMap().get("group");
						mapGroup = JsonUtil.json2Map(obj2.toString());
						Constants.dbManager.addGroupInfo(mapGroup);
						// Stores the group record and replaces this group's stored members before
						// re-rendering.
						Constants.dbManager.updateAllPersonByGroupId(groupId,personList);
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Only when the group's creater matches the current user is the exitGroup view
				// tagged 1.
				if((""+mapGroup.get("creater")).equals(uservo.userId)){
					aq.id(R.id.exitGroup).tag(1);
				}
				initPersons();
			}else if (msg.what == 4) { // 群组成员删除
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// msg.obj is the JSON array built in showOrHideDelView, with one object per member
				// and isAdd false.
				dataMap.put("members", msg.obj);
				dataMap.put("groupId", groupId);
				send(ReceiviType.GROUP_MEMBER_EDIT, getCmdId(), BroadcastType.Contact, dataMap);
			}else if (msg.what == 2) {
				aq.id(R.id.progressLayout).visible();//显示进度条
			} else if (msg.what == 3) {
				aq.id(R.id.progressLayout).gone();//隐藏进度条
			}else if (msg.what == 11) {
				List<View> views = (List<View>) msg.obj;
				int[] logo = { R.id.image1, R.id.image2, R.id.image3,R.id.image4, R.id.image5 };
				int[] layouts = { R.id.layout1, R.id.layout2, R.id.layout3,R.id.layout4, R.id.layout5 };
				// Each view is one five-slot row. For every slot whose image has no tag, the
				// cell's "userId,personName" tag gives the user id, and that user's avatar is
				// loaded into the visible image with logo_default as the placeholder.
				for (int i = 0; i < views.size(); i++) {
					AQuery a = new AQuery(views.get(i));
					for (int j = 0; j < logo.length; j++) {
						if (a.id(logo[j]).getTag() == null|| "".equals(a.id(logo[j]).toString())) {
							View dview = a.id(layouts[j]).getView();
							if(dview.getTag() != null && !"".equals(dview.getTag().toString())){
								if(a.id(logo[j]).getView().getVisibility() == View.VISIBLE){
									String userId = dview.getTag().toString().split(",")[0];
									ImageViewTool.getIndexAsyncImageBg(getUserLogoUrl(userId),
											a.id(logo[j]).getImageView(),
											R.drawable.logo_default, true, 10,false);
								}
							}
						}
					}
				}
			}
		}
	};
	
	/** 显示群中的测人 */
	@SuppressWarnings("unchecked")
	public void initPersons() {
		// Finds the current user's row (the last match if repeated) and moves it to the front so
		// it renders first.
		int pos=-1;
		Map<String, Object> myMap = new HashMap<String, Object>();
		for (int i = 0; i < personList.size(); i++) {
			Map<String, Object> map = personList.get(i);
			if((""+map.get(USER_ID)).equals(uservo.userId)){
				pos=i;
				myMap=personList.get(i);
			}
		}
		if(pos>=0){
			personList.remove(pos);
			personList.add(0,myMap);
		}
		personLayout.removeAllViews();
		delview.clear();
		View v = null;
		AQuery a = null;
		int z = 0,i = 0,j = 0;
		// Rows needed is size divided by 5, rounded up. Example: 12 members give 3 rows, and in
		// the last row slots 3 to 5 are hidden because positions 12 to 14 are past the list.
		if (personList.size() % 5 == 0) {
			z = personList.size() / 5;
		} else {
			z = personList.size() / 5 + 1;
		}
		int[] logo = { R.id.image1, R.id.image2, R.id.image3,R.id.image4, R.id.image5 };
		int[] name = { R.id.name1, R.id.name2, R.id.name3, R.id.name4,R.id.name5 };
		int[] layouts = { R.id.layout1, R.id.layout2, R.id.layout3,R.id.layout4, R.id.layout5 };
		List<View> refreshViews = new ArrayList<View>();
		for (i = 0; i < z; i++) {
			v = View.inflate(context, R.layout.set_item1, null);
			a = new AQuery(v);
			for (j = 0; j < name.length; j++) {
				int pos1 = name.length * i + j;
				if (pos1 < personList.size()) {
					a.id(name[j]).text(personList.get(pos1).get(PERSON_NAME) + "");
					String userId = personList.get(pos1).get(USER_ID) + "";
					String personName = personList.get(pos1).get(PERSON_NAME) + "";
					View dview = v.findViewById(layouts[j]);
					dview.setTag(userId+","+personName);
					delview.add(dview);
				} else {
					a.id(name[j]).gone();
					a.id(logo[j]).gone();
				}
			}
			refreshViews.add(v);
			personLayout.addView(v);
			// Avatar loading is batched: message 11 is posted 500 ms later at rows 10, 20 and so
			// on, and at the last row, each time with a copy of the rows since the previous batch
			// because refreshViews is then cleared. Example: 25 rows send rows 0 to 10, then 11 to
			// 20, then 21 to 24.
			if((i > 0 && i%10 == 0) || i == z-1){
				List<View> sendMsgView = new ArrayList<View>();
				sendMsgView.addAll(refreshViews);
				Message message = new Message();
				message.what = 11;
				message.obj = sendMsgView;
				handler.sendMessageDelayed(message, 500);
				refreshViews.clear();
			}
		}
		// Reapplies the delete-mode state to the newly built cells, which also attaches their
		// click handlers.
		showOrHideDelView(isDeleting); // 是否进入删除操作菜单
		Wechat.clear();
		handler.obtainMessage(3).sendToTarget();//隐藏进度条
	}

	
	public void showOrHideDelView(final boolean show) {
		for (View v : delview) {
			if (v != null) {
				if (show) {
					v.findViewById(R.id.delBtn).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.delBtn).setVisibility(View.GONE);
				}
			}
			// Limit -1 keeps a trailing empty name, so ps[1] exists even for a tag such as "42,".
			final String[] ps = (v.getTag()+"").split(",", -1);
			final String userId = ps[0],personName = ps[1];
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current user's own cell does nothing.
					if(!uservo.userId.equals(userId)){
						try {
							// In delete mode a tap posts message 4 with a one-member removal
							// array; otherwise it opens that member's detail screen.
							if (show) {
								delUserId = userId;
								JSONArray array = new JSONArray();
								JSONObject obj = new JSONObject();
								obj.put("isAdd", false);
								obj.put("userId", userId);
								obj.put("personName", personName);
								array.put(obj);
								handler.obtainMessage(4, array).sendToTarget();
							} else {
								Intent intent = new Intent(ActivityNames.ContactDetailActivity);
								intent.putExtra("userId", userId);
								intent.putExtra("personName", personName);
								
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
}
