/*
 * Builds the participant list for a multi-party phone call, shows it as a tile grid and sends the
 * call request for two to eight people. onCreate fills personList in one of three ways, chosen by
 * intent extras: group members from the local database or a GROUP_INFO request, the shared
 * MutilChat.idlist, or the current user plus one chat partner. initPersons draws the grid with an
 * add tile and a delete tile, and the Handler's numbered messages run rendering, progress display
 * and member edits on the UI thread. The shared state is personList, the isDeleting mode flag,
 * delUserId and the static MutilChat.idlist, which passes members to and from the contact picker;
 * response applies server replies to that state.
 */
package com.do1.minaim.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogRechoose;
import com.do1.minaim.activity.index.LogoUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity that lists call participants and starts the call; server replies arrive through
 * response, which is keyed on command type.
 */
public class MutilChatActivity extends BaseActivity{
	//数据
	private List<Map<String, Object>> personList=new ArrayList<Map<String, Object>>();//发送人员的集合
	/**
	 * Holds the group id when isGroupChat is "1"; in the plain-chat case it is the chat partner's
	 * user id, put into the partner's USER_ID entry.
	 */
	private String targetId;//groupId
	private String name;
	private String isGroupChat;
	private String isDoMoreChat;
	/**
	 * Filled from the "group" object of a GROUP_INFO reply.
	 */
	Map<String, Object> mapGroup = new HashMap<String, Object>();//群组信息
	/**
	 * Set when a tile is tapped in delete mode; response compares it with the current user's id to
	 * decide between removing one entry and leaving the group.
	 */
	private String delUserId = "";
	/**
	 * Delete-mode flag; it survives re-rendering because initPersons ends by calling
	 * showOrHideDelView(isDeleting).
	 */
	private boolean isDeleting = false;
	//控件
	private TextView tips;//文字提示
	private LinearLayout personLayout;//人员总布局
	private Context context;
	/**
	 * Member tile containers from the last render, each tagged "userId,personName"; cleared and
	 * refilled by initPersons.
	 */
	private List<View> delview = new ArrayList<View>();
	/**
	 * Keys used in every person map on this screen.
	 */
	public String MOBILE = "mobile";
	public String PERSON_ID = "personId";
	public String USER_ID = "userId";
	public String PERSON_NAME = "personName";
	public String SHORT_MOBILE = "shortMobile";
	/**
	 *  界面消息：0刷新人员列表 1更新人员 2显示进度条 3隐藏进度条 4添加群组人员 5删除人员
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes follow the Javadoc above: 0 re-render, 2 and 3 show and hide progress,
			// 4 send added members, 5 remove a member locally.
			if (msg.what == 0) {
				initPersons();
			}else if(msg.what == 1){
				updatePerson(true);
            }else if(msg.what == 2){
             	aq.id(R.id.progressLayout).visible();
            }else if(msg.what == 3){
				aq.id(R.id.progressLayout).gone();
            }else if(msg.what == 4){
            	aq.id(R.id.progressLayout).visible();
            	// msg.obj must be a JSONArray of members; it is sent with the group id, and
            	// response handles the GROUP_MEMBER_EDIT reply.
            	JSONArray array = (JSONArray) msg.obj;
            	//发送群组添加人员的请求
            	Map<String, Object> dataMap = new HashMap<String, Object>();
            	dataMap.put("members", array);
            	dataMap.put("groupId", targetId);
            	send(ReceiviType.GROUP_MEMBER_EDIT, getCmdId(), BroadcastType.MutilChat,dataMap);
            }else if(msg.what == 5){
            	aq.id(R.id.progressLayout).visible();
            	//群组删除人员的操作
            	Map<String,Object> dataMap = new HashMap<String, Object>();
            	// The map comes from a delete-mode tap and is matched on both name and userId; the
            	// loop starts at index 1, so the first entry, which initPersons fills with the
            	// current user when present, is never removed here.
            	dataMap = (Map<String, Object>) msg.obj;
            	for(int i = 1;i<personList.size();i++){
				if(dataMap.get(PERSON_NAME).equals(personList.get(i).get(PERSON_NAME)) && dataMap.get(USER_ID).equals(personList.get(i).get(USER_ID))){
					personList.remove(i);
				}
            	}
            	initPersons();
            }
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mutil_chat_add_contact);
		setHeadView(findViewById(R.id.headLayout), R.drawable.back,"", "多方通话",R.drawable.btn_contact_head2, "添加", null, null);
		// Missing extras become "", so the later equals checks and map puts never see null.
		targetId = getIntent().getStringExtra("targetId") != null?getIntent().getStringExtra("targetId"):"";
		name = getIntent().getStringExtra("name") != null?getIntent().getStringExtra("name"):"";
		isGroupChat = getIntent().getStringExtra("isGroupChat") != null?getIntent().getStringExtra("isGroupChat"):"";
		isDoMoreChat = getIntent().getStringExtra("isDoMoreChat") != null?getIntent().getStringExtra("isDoMoreChat"):"";
		init();
		ListenerHelper.bindOnCLickListener(this, this, R.id.rightImage,R.id.start_mutil_chat);
		if ("1".equals(isGroupChat)) {//群聊发起多方通话
			//查询群成员
			personList = Constants.dbManager.queryPersonByGroupId(targetId);
			if (personList == null || personList.size() == 0) {
				request();
			}else {
				//处理集合
				dealEightPeopleList();
			}
		}else if("yes".equals(isDoMoreChat)){//多方通话发起多方通话
			personList.clear();
			// Reuses the members handed over by the previous multi-call screen.
			personList.addAll(MutilChat.idlist);
			initPersons();
		}else {//普通聊天发起多方通话
			personList.clear();
			Map<String, Object> mymap = new HashMap<String, Object>();
			// Both entries are marked "inchat" with "1", the same marker response sets on members.
			mymap.put("inchat", "1");
			mymap.put(USER_ID, uservo.userId);
			mymap.put(PERSON_NAME, uservo.personName);
			mymap.put(MOBILE, uservo.mobile);
			personList.add(mymap);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("inchat", "1");
			map.put(USER_ID, targetId);
			map.put(PERSON_NAME, name);
			List<Map<String, Object>> target = Constants.dbManager.queryPersonMap("where userId=?", targetId);
			// The partner's mobile comes from the local contact table and stays null when no row
			// matches.
			map.put(MOBILE, target.isEmpty() ? null : target.get(0).get(MOBILE));
			personList.add(map);
			initPersons();
		}
	}
	@Override
	protected void onResume(){
	      super.onResume();
	      Constants.mAppManager.removeActivity(this);
	      Constants.mAppManager.addActivity(this);
	 }
	
	public void init(){
		this.context = this;
		aq = new AQuery(this);
		personLayout = (LinearLayout) findViewById(R.id.personLayout);
		tips = (TextView) findViewById(R.id.mutil_chat_tips);
		// Html.fromHtml treats "\n" as plain whitespace, so the text is not broken onto separate
		// lines.
		String tiTxt = "<font color='#ffb830'>温馨提示：</font>"
				+"\n多方通话资费为<font color='red'>0.5元/分钟，从发起人(目前仅限广东移动用户)手机话费中扣取,</font>"
				+"\n最多支持8人同时进行通话.";
		tips.setText(Html.fromHtml(tiTxt));
		}
		
	
	/**
	 * 对所有人员进行排序
	 */
	public void initPersons(){
		// Moves the current user to index 0, which mutilRequest uses as master and fee mobile; if
		// the user appears twice, the last match is moved.
		int pos = -1;
		Map<String, Object> myMap = new HashMap<String, Object>();
		for(int i=0;i<personList.size();i++){
			Map<String, Object> map = personList.get(i);
			if(("" + map.get(USER_ID)).equals(uservo.userId)){
				pos=i;
				myMap = personList.get(i);
			}
		}
		if(pos>=0){
			personList.remove(pos);
			personList.add(0,myMap);
		}
		
		//当前页面清空
		personLayout.removeAllViews();
		delview.clear();
		this.aq.id(R.id.start_mutil_chat).text("开始多方通话("+personList.size()+")人");
		int rowCount;
		// Two slots are added for the add and delete tiles, then rounded up to rows of five: 8
		// people give 10/5 = 2 rows, 4 people give 6/5 = 1 remainder 1, so 2 rows.
		if((personList.size() +2) % 5 == 0){
			rowCount = (personList.size() +2) / 5;
		}else {
			rowCount = (personList.size() +2) / 5 + 1;
		}
		int[] layouts = new int[]{R.id.layout1,R.id.layout2,R.id.layout3,R.id.layout4,R.id.layout5};
		int[] names = new int[]{R.id.name1,R.id.name2,R.id.name3,R.id.name4,R.id.name5};
        int[] logo = new int[]{R.id.image1,R.id.image2,R.id.image3,R.id.image4,R.id.image5};
		for (int i=0;i<rowCount;i++){
			View v = View.inflate(context, R.layout.mutil_chat_item1, null);
			AQuery rowQuery = new AQuery(v);// 查找行布局获得一行布局
			for(int j = 0; j < names.length; j++){
				// Grid slot to list index: row 1, column 2 gives 5*1+2 = 7.
				int position = names.length * i + j;
				if(position < personList.size()){
					rowQuery.id(names[j]).text(personList.get(position).get(PERSON_NAME) + "");
					final String userId =personList.get(position).get(USER_ID) + ""; 
					final String personName = personList.get(position).get(PERSON_NAME) + "";
					//给布局设置一个tag标签
					View dview = v.findViewById(layouts[j]);
					// The tag is split again in showOrHideDelView with limit 2, so a comma inside
					// the name stays in the name.
					dview.setTag(userId + "," + personName);
					delview.add(dview);//加入到集合集中管理
					ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId), rowQuery.id(logo[j]).getImageView(), R.drawable.logo_default,true);
				}else if(position == personList.size()){//增加成员
					rowQuery.id(names[j]).gone();//名字隐藏
					// Tag 0 marks the add tile; the delete tile uses 1 and 2 to track its toggle
					// state.
					rowQuery.id(logo[j]).tag(0);//区分增加和删除按钮的标记
					rowQuery.id(logo[j]).background(R.drawable.add_person);
					rowQuery.id(names[j]).text("添加").visible();
					rowQuery.id(logo[j]).clicked(new View.OnClickListener() {
						public void onClick(View v) { 
							// While in delete mode, tapping the add tile only leaves delete mode
							// and does not open the picker.
							if (isDeleting) {
								isDeleting = false;
								showOrHideDelView(false);
							}else {
								// The picker receives the current members through
								// MutilChat.idlist; its result comes back in onActivityResult
								// under request code 100.
								MutilChat.clear();
								MutilChat.idlist.addAll(personList);
								Intent i = new Intent(context,MutilChooseContactActivity.class);
								i.putExtra("from", "1");
								startActivityForResult(i, 100);
								overridePendingTransition(R.anim.activity_open,R.anim.activity_pause);
							}
						}  
					});
				}else if(position == personList.size() + 1){//删除成员
					rowQuery.id(names[j]).gone();//名字隐藏
					//如果当前群有两个人以上，才会出现删除按钮
					if(personList.size() >= 2){
						rowQuery.id(logo[j]).tag(1);//区分增加和删除按钮的标记
						rowQuery.id(logo[j]).background(R.drawable.del_person);
						rowQuery.id(names[j]).text("删除").visible();
						rowQuery.id(logo[j]).clicked(new View.OnClickListener() {
							public void onClick(View v) {
								Log.e("======点击删除按钮======");
								String value = v.getTag()+"";
								// Tag 1 enters delete mode and switches the tag to 2; any other
								// tag leaves delete mode and restores 1.
								if("1".equals(value)){
									isDeleting = true;//现在用户处于删除状态
									v.setTag(2);
									showOrHideDelView(true);
								}else {
									isDeleting = false;//退出删除状态
									v.setTag(1);
									showOrHideDelView(false);
								}
							}
						});
					}else {
						rowQuery.id(logo[j]).gone();//隐藏删除按钮
					}
				}else{
					rowQuery.id(names[j]).gone();
					rowQuery.id(logo[j]).gone();
				}
			}
			//将一行布局加入到总布局中
			personLayout.addView(v);
		}
		// Member tiles have no click listener until this call binds them, so it must run after
		// every rebuild.
		showOrHideDelView(isDeleting);
		// Clears the shared list once rendered; both picker entry points refill it before opening.
		MutilChat.clear();
		handler.obtainMessage(3).sendToTarget();
	}
	
	/**
	 * Besides toggling each tile's delete badge, it rebinds the tile's click: in delete mode a tap
	 * posts message 5, otherwise it opens the contact detail screen.
	 */
	public void showOrHideDelView(final boolean show){
		for(View v:delview){
			if(v != null)
			{
				if(show){
					v.findViewById(R.id.delBtn).setVisibility(View.VISIBLE);
				}else {
					v.findViewById(R.id.delBtn).setVisibility(View.GONE);
				}
			}
			String[] ps = (v.getTag() + "").split(",", 2);
			final String userId = ps[0];
			final String personName = ps[1];
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						if(show){//正在删除不能跳转
							// Recorded so response can tell whether the user removed themselves.
							delUserId = userId;
							Map<Object ,Object> delMap = new HashMap<Object, Object>();
							delMap.put(PERSON_NAME, personName);
							delMap.put(USER_ID, userId);
							handler.obtainMessage(5,delMap).sendToTarget();
						}else {
							Intent intent = new Intent(ActivityNames.ContactDetailActivity);
							intent.putExtra(USER_ID, userId);
							intent.putExtra(PERSON_NAME, personName);			
							startActivity(intent);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	/**
	 * 准备群聊成员修改的数据
	 * @param add 是否是增加操作
	 */
	public void updatePerson(boolean add){
		if(add){
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("members", MutilChat.changePersonList(true));
			dataMap.put("groupId", targetId);
		}
	}
	
	/**
	 * Handles the header add button and the start-call button; other ids go to the base class
	 * only.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.rightImage:
			MutilChat.clear();
			// Same hand-off as the add tile, but with no delete-mode check.
			MutilChat.idlist.addAll(personList);
			Intent i = new Intent(context,MutilChooseContactActivity.class);
			i.putExtra("from", "1");
			startActivityForResult(i, 100);
			break;
		case R.id.start_mutil_chat:
			//发起多方通话
			//至少2人且不超过8人才会发起
			if(personList.size() <=1)
			{
				android.widget.Toast.makeText(context, "发起多方通话至少需要两个人",
						android.widget.Toast.LENGTH_LONG).show();
			}else if(personList.size() > 1 && personList.size() <=8){
				android.widget.Toast.makeText(context, "正在发起多方通话，请稍候...",
						android.widget.Toast.LENGTH_LONG).show();
				mutilRequest();
			}else {
				DialogRechoose rechoose = new DialogRechoose(this, R.style.dialog);
				rechoose.show();
			}
			break;
		}
	}
	
	/**
	 * 发送多方通话请求
	 */
	public void mutilRequest(){
		// Sends every member's mobile in list order, using the first entry's mobile as master and
		// fee number.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		int size = personList.size();
		//准备接口所需的数据格式
		JSONArray array = new JSONArray();
		String[] number = new String[size];
		for (int i = 0;i<size;i++) {
			number[i] = (String) personList.get(i).get(MOBILE);
			try {
				array.put(i, personList.get(i).get(MOBILE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		dataMap.put("member",array);
		dataMap.put("masterMobile", personList.get(0).get(MOBILE));
		dataMap.put("feeMobile",personList.get(0).get(MOBILE));
		// The reply arrives in response as MULTI_TEL_CMD.
		Constants.sessionManager.send(ReceiviType.MULTI_TEL_CMD, BaseActivity.getCmdId(),BroadcastType.MutilChatStart, dataMap);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 from the picker means MutilChat.idlist holds the new selection, which
		// replaces personList.
		if(requestCode == 100 && resultCode == 20){
			LogoUtil.initLogo(targetId, MutilChat.idlist);
			personList.clear();
			personList.addAll(MutilChat.idlist);
			// Rendering goes through message 0 rather than calling initPersons directly.
			handler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void request() {
		// Shows progress; the final handler message in response hides it again.
		handler.obtainMessage(2).sendToTarget();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("groupId", targetId);
		Constants.sessionManager.send(ReceiviType.GROUP_INFO, BaseActivity.getCmdId(),
				BroadcastType.MutilChat, dataMap);
	}

	@Override
	public void response(int requestId, ResultObject result) {
		if(ReceiviType.GROUP_INFO.equals(result.getCmdType())){//群成员
			if(result.isSuccess()){
				try {
					Object obj = result.getDataMap().get("member");
					// Replaces personList with the parsed "member" array and marks each entry as
					// in chat.
					personList = JsonUtil.jsonArray2List(new JSONArray(obj.toString()));
					for(Map<String, Object> map:personList){
						map.put("inchat", "1");
					}
					Object groupObj = result.getDataMap().get("group");
					mapGroup = JsonUtil.json2Map(groupObj.toString());
					// Trims the group to at most eight before rendering.
					dealEightPeopleList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(ReceiviType.GROUP_MEMBER_EDIT.equals(result.getCmdType())){
			if(result.isSuccess())
			{
				// The delete-mode flag decides whether this reply is read as an add or a removal.
				if(!isDeleting){
					Log.e("===============新增人员成功=============");
					for (int i = 0; i < personList.size(); i++) {
						personList.get(i).put("inchat", "1");
					}
					MutilChat.clear();//新增人员成功了，清除数据
				}else {
					Log.e("===============删除人员成功=============");
					// Removing someone else drops the first entry with that id and re-renders;
					// removing yourself clears this target's cached chat, member and logo data,
					// returns result 101 and closes.
					if(!delUserId.equals(uservo.userId)){
						int delIndex = -1;
						for(int i=0;i<personList.size();i++){
							if(delUserId.equals(personList.get(i).get(USER_ID) + "")){
								delIndex = i;
								break;
							}
						}
						if(delIndex >=0)
						{
							delUserId = "";
							personList.remove(delIndex);
						}
						//更新View
						initPersons();
					}else {
						isDeleting = false;
						//更新缓存本地数据库中的内容
						Constants.dbManager.delCacheBytargetId(uservo.userId, targetId);//删除对话表的数据
						Constants.dbManager.deleteOldUser(uservo.userId, targetId);
						Constants.dbManager.delLogoById(targetId);
						handler.sendEmptyMessage(3);
						//返回
						Intent dataResult = new Intent();
						setResult(101,dataResult);//用户将自己删除了，显示之前的页面
						finish();
					}
				}
			}
		}else if(ReceiviType.MULTI_TEL_CMD.equals(result.getCmdType())){
			// The call request's outcome is not acted on here.
			result.isSuccess();
		}
		// Hides progress after every reply type, including failures.
		handler.obtainMessage(3).sendToTarget();
	}
	
	/***
	 * 处理八个人的集合数据列表
	 * 当前用户可能不在群组中
	 */
	void dealEightPeopleList(){
		List<Map<String, Object>> eightPersionList = new ArrayList<Map<String,Object>>();
		int pos = -1;
		for(int i=0;i<personList.size();i++){
			Map<String, Object> map = personList.get(i);
			if(("" + map.get(USER_ID)).equals(uservo.userId)){
				pos=i;
			}
		}
		if (personList.size() < 9) {
			//直接显示列表，隐藏搜索功能
			aq.id(R.id.search_all_btn).gone();
			eightPersionList.addAll(personList);
			if(pos >= 0){
				eightPersionList.remove(pos);
				eightPersionList.add(0,personList.get(pos));
			}
		}else {
			if(pos >= 0){
				eightPersionList.add(0, personList.get(pos));
			}
			boolean isbreak = false;
			while(!isbreak){
				int index = new Random().nextInt(personList.size() - 1);
				boolean isSame = false;
				for(int i=0;i<eightPersionList.size();i++){
					// Duplicates are detected by comparing userId strings, so a member already
					// chosen is not added twice.
					if(personList.get(index).get(USER_ID).toString().equals(eightPersionList.get(i).get(USER_ID).toString())){
						isSame = true;
					}
				}
				if(!isSame){
					eightPersionList.add(personList.get(index));
				}
				// Loop ends once eight entries are collected.
				if(eightPersionList.size() > 7){
					isbreak = true;
				}
			}
		}
		personList.clear();
		personList.addAll(eightPersionList);
		// Rendering happens through handler message 0.
		handler.obtainMessage(0).sendToTarget();
	}
	}
