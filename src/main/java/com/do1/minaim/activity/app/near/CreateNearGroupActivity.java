/*
 * Builds a "nearby group" from the members in the static dataList, shows them in rows of five with
 * avatars, and sends a create-group request. The caller must fill dataList before starting this
 * activity, and onCreate copies it into personList. resetPersonList narrows personList by
 * distance, and the create request uses whatever personList holds at that time. Rendering goes
 * through the handler: messages 2 and 9 show the progress layout and clear the rows, a posted
 * runnable builds the rows, and delayed message 11 loads avatars. When creation succeeds, response
 * opens the group chat and finishes.
 */
package com.do1.minaim.activity.app.near;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogDistans;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.activity.me.personal.EditActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CreateNearGroupActivity extends BaseActivity{
	
	private Context context;
	private LinearLayout personLayout;
	
	/**
	 * Shared master list of nearby members, written from outside before launch; personList is the
	 * filtered working copy taken from it.
	 */
	public static List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	private String name;
	/**
	 * Distance-dialog mode; it is passed to DialogDistans and replaced by whatever resetPersonList
	 * receives.
	 */
	private int type = 1;
	
	public String MOBILE = "mobile";
	public String PERSON_ID = "personId";
	public String USER_ID = "userId";
	public String PERSON_NAME = "personName";
	public String SHORT_MOBILE = "shortMobile";
	public List<Map<String, Object>> personList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_group);
		
		context = this;
		aq = new AQuery(this);
		
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "创建附近群组", 0, "", null, null);
        initItem();
	}
	
	void initItem() {
		// Starts unfiltered, so the first render shows every member in dataList.
		personList.addAll(dataList);
		name = uservo.personName + "附近的群";
		ListenerHelper.bindOnCLickListener(this, this, R.id.departNameLayout, R.id.finishCreate, R.id.search_all_btn,R.id.disLayout);
		this.personLayout = (LinearLayout) findViewById(R.id.personLayout);
		aq.id(R.id.departName).text(name);
		
		initPersons();
	}

	public void initPersons() {		
		// These two messages are queued before the runnable below on the same handler, so the
		// progress layout shows and old rows are removed before new rows are built.
		handler.obtainMessage(2).sendToTarget();
		handler.obtainMessage(9).sendToTarget();
		
		handler.post(new Runnable() {	
			@Override
			public void run() {	
				// Ten or fewer members are all shown; more than ten are sampled down to ten, with
				// a button to reveal the rest.
				if (personList.size() <= 10 ) {
					refreshAllPersion();
				}else{
					refreshTenPersion();
				}
			}
		});
	}
	
	void refreshTenPersion() {
		personLayout.removeAllViews();
		
		aq.id(R.id.progressBar).visible();
		List<Map<String, Object>> tenPersionList = new ArrayList<Map<String, Object>>();
		if(personList.size()<11){
			aq.id(R.id.search_all_btn).gone();
			tenPersionList.addAll(personList);
		}else{
			// The button text gives the number of members left out, for example 23 members gives
			// 13.
			aq.id(R.id.search_text_view).text("点击查看全部成员("+(personList.size()-10)+")");
			aq.id(R.id.search_all_btn).visible();
			// pick ten distinct members at random
			Boolean isbreak=false;
			// Draws random indexes and keeps only userIds not yet picked, until ten distinct
			// members are collected.
			while(isbreak==false){
				int index = new Random().nextInt(personList.size());
				boolean isSame = false;
				for(int i=0;i<tenPersionList.size();i++){
					if(personList.get(index).get(USER_ID).toString().equals(tenPersionList.get(i).get(USER_ID).toString())){
						isSame = true;
					}
				}if(!isSame){
					tenPersionList.add(personList.get(index));
				}
				if(tenPersionList.size()>9){
					isbreak = true;
				}
			}
		}
		
		int z;
		// Rows needed is the ceiling of count / 5, for example 12 members gives 2 full rows plus 1
		// partial, so 3.
		if (tenPersionList.size() % 5 == 0) {
			z = tenPersionList.size() / 5;
		} else {
			z = tenPersionList.size() / 5 + 1;
		}
		int[] layouts = new int[] {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5 };
		int[] names = new int[] {R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5 };
		int[] logo = new int[] {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5 };
		
		List<View> refreshViews = new ArrayList<View>();
		for (int i = 0; i < z; i++) {
			View v = View.inflate(context, R.layout.set_item1, null);
			
			AQuery a = new AQuery(v);
			for (int j = 0; j < names.length; j++) {
				// Row i, column j maps to member 5*i + j; any column past the end of the list
				// hides its name and avatar.
				int position = names.length * i + j;
				if (position < tenPersionList.size()) {
					String personName = tenPersionList.get(position).get(PERSON_NAME) + "";
					String userId = tenPersionList.get(position).get(USER_ID) + "";
					a.id(names[j]).text(personName);
					View dview = v.findViewById(layouts[j]);
					// The cell tag "userId,personName" is what message 11 later splits to find
					// whose avatar to load.
					dview.setTag(userId + "," + personName);
				} else {
					a.id(names[j]).gone();
					a.id(logo[j]).gone();
				}
			}
			refreshViews.add(v);
			personLayout.addView(v);
			
			// Hands off rows in batches at every tenth row and at the last row; for 25 rows,
			// batches go at rows 10, 20 and 24.
			if (i > 0 && i % 10 == 0 || i == z - 1) {
				List<View> sendMsgView = new ArrayList<View>();
				sendMsgView.addAll(refreshViews);
				Message message = new Message();
				message.what = 11;
				message.obj = sendMsgView;
				// The delay lets the added rows lay out before avatar loading starts.
				handler.sendMessageDelayed(message, 500);
				refreshViews.clear();
			}
		}
		// Message 8 turns into message 3 to hide the progress layout, and message 12 hides the
		// small progress bar.
		handler.obtainMessage(8).sendToTarget();
		handler.obtainMessage(12).sendToTarget();
		
	}
	
	void refreshAllPersion() {
		// Used both for small lists and from the show-all button, which is why the button is
		// hidden here.
		aq.id(R.id.search_all_btn).gone();
		
		personLayout.removeAllViews();
		
		aq.id(R.id.progressBar).visible();
		aq.id(R.id.search_all_btn).gone();
		
		HashMap<String, String> maps = new HashMap<String, String>();
		int z;
		if (personList.size() % 5 == 0) {
			z = personList.size() / 5;
		} else {
			z = personList.size() / 5 + 1;
		}
		
		int[] layouts = new int[] {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5 };
		int[] names = new int[] {R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5 };
		int[] logo = new int[] {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5 };
		
		List<View> refreshViews = new ArrayList<View>();
		for (int i = 0; i < z; i++) {
			View v = View.inflate(context, R.layout.set_item1, null);
			
			AQuery a = new AQuery(v);
			for (int j = 0; j < names.length; j++) {
				int position = names.length * i + j;
				if (position < personList.size()) {
					String personName = personList.get(position).get(PERSON_NAME) + "";
					String userId = personList.get(position).get(USER_ID) + "";
					a.id(names[j]).text(personName);
					View dview = v.findViewById(layouts[j]);
					dview.setTag(userId + "," + personName);
				} else {
					a.id(names[j]).gone();
					a.id(logo[j]).gone();
				}
			}
			refreshViews.add(v);
			personLayout.addView(v);
			
			if (i > 0 && i % 10 == 0 || i == z - 1) {
				List<View> sendMsgView = new ArrayList<View>();
				sendMsgView.addAll(refreshViews);
				Message message = new Message();
				message.what = 11;
				message.obj = sendMsgView;
				handler.sendMessageDelayed(message, 500);
				refreshViews.clear();
			}
		}
		handler.obtainMessage(8).sendToTarget();
		handler.obtainMessage(12).sendToTarget();
	}
	
	/**
	 * Runs on the main thread, so all view changes above are funnelled through it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				initPersons();
			}else if(msg.what==1){
				
			}else if(msg.what==2){
				aq.id(R.id.progressLayout).visible();
			}else if(msg.what==3){
				aq.id(R.id.progressLayout).gone();
			}else if(msg.what==4){
				
			}else if(msg.what==5){
				
			}else if(msg.what==12){
				aq.id(R.id.progressBar).gone();
			}else if(msg.what==8){
				handler.obtainMessage(3).sendToTarget();
			}else if(msg.what==9){
				personLayout.removeAllViews();
			}else if(msg.what==11){
				// load member avatars for the rows just added
				@SuppressWarnings("unchecked")
				List<View> views= (List<View>) msg.obj;
				int[] logo = new int[] {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5 };
				int[] layouts = new int[] {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5 };
				for(int i=0;i<views.size();i++){
					AQuery a = new AQuery(views.get(i));
					for(int j=0;j<logo.length;j++){
						if(a.id(logo[j]).getTag()==null || "".equals(a.id(logo[j]).toString())){
							View dview = a.id(layouts[j]).getView();
							// Skips cells with no member tag or a hidden avatar, which covers the
							// unused cells in a partial last row.
							if(dview.getTag()!=null && !"".equals(dview.getTag().toString()) && a.id(logo[j]).getView().getVisibility()==View.VISIBLE){
								// The tag is "userId,personName", so index 0 is the userId.
								String userId = dview.getTag().toString().split(",")[0];
								ImageView imageView = a.id(logo[j]).getImageView();
								ImageViewTool.getIndexAsyncImageBg(getUserLogoUrl(userId), imageView, R.drawable.logo_default,true,10,false);
							}
						}
					}
				}
			}
			
		};
	};
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.finishCreate) {
			// Shows the progress layout until response sends message 3.
			handler.sendEmptyMessage(2);
			this.groupChat();
		} else if (i == R.id.search_all_btn) {
			refreshAllPersion();
		}else if(i==R.id.disLayout){
			DialogDistans dialog = new DialogDistans(context,R.style.dialog,type);
			dialog.show();
		}else if (i == R.id.departNameLayout) {
			Intent intent = new Intent(context, EditActivity.class);
			intent.putExtra("title", "修改群组名称");
			intent.putExtra("value", name);
			intent.putExtra("type", 9);
			startActivityForResult(intent, 0);
		}
	}
	
	public void groupChat(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("groupName", name);
		dataMap.put("adminId", uservo.userId);
		dataMap.put("remark", "");
		// Members are taken from the current, possibly distance-filtered personList, not from the
		// full dataList.
		dataMap.put("members", Wechat.getChatIds(personList));
		send(ReceiviType.CREATE_GROUP, getCmdId(), BroadcastType.CreateNearGroup, dataMap);
	}
	
	public void resetPersonList(int distans,int type){
		// Stored so the next distance dialog opens with this mode.
		this.type = type;
		personList.clear();
		for(Map<String, Object> map : dataList){
			int raidus = 0;
			// A member with an empty "raidus" counts as distance 0 and always passes; with distans
			// 500, a value of "800" is dropped.
			if (!ValidUtil.isNullOrEmpty(map.get("raidus").toString())) {
				raidus = Integer.parseInt(map.get("raidus").toString());
			}
			if(raidus <= distans){
				personList.add(map);
			}
		}
		
		// Shows the chosen distance in meters next to the list.
		aq.id(R.id.inDistans).text(distans+"米内 ");
		initPersons();
	}
	

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		
		// Hides the progress layout for any response, whether it succeeded or failed.
		handler.sendEmptyMessage(3);
		
		if (ReceiviType.CREATE_GROUP.equals(result.getCmdType()) && result.isSuccess()) {
			Map<String, Object> mapGroup = result.getDataMap();
			// The group name from the server replaces the local name, because the chat screen
			// shows it.
			String targetId = "" + mapGroup.get("groupId");
			name = "" + mapGroup.get("groupName");

			Intent intent = new Intent(ActivityNames.Chat2Activity);
			intent.putExtra("chatId", createChatId(""));
			intent.putExtra("targetId", targetId);
			intent.putExtra("name", name);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isGroupChat", "1");
			startActivity(intent);
			
			// Closes this screen so that back from the chat does not return to the group builder.
			finish();
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EditActivity reports an edited name with result code 200; any other result keeps the
		// current name.
		if(resultCode==200){
			name = data.getStringExtra("value");
			aq.id(R.id.departName).text(name);
		}
	}
	
}
