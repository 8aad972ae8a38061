/*
 * Shows the settings screen for one conversation. It draws a grid of chat members with add and
 * delete cells, and offers a mute switch, a group rename, a chat search, clearing the history, and
 * leaving or disbanding the group. Group members come from the local database when it has them;
 * otherwise they come from a GROUP_INFO server request whose reply arrives in response(). UI work
 * is serialized through numbered messages on the handler. personList and mapGroup are static, so
 * all instances share them; they are replaced or mutated by the load, add, remove and create-group
 * paths before the grid is redrawn by refreshTenPersion or refreshAllPersion.
 */
package com.do1.minaim.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogClear;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.activity.contact.addfriends.FriendsUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：ChatSetActivity 
 * 功能：群组成员添加跟删除
 */
public class ChatSetActivity extends BaseActivity{
	
	/**
	 * This activity, used to inflate grid rows and to build intents.
	 */
	private Context context ;
	
	 /**
	  * Static member list of the current chat, one map per member holding userId, personName and
	  * sometimes "inchat". request() and response() replace it; onActivityResult and member
	  * removal change it in place.
	  */
	 public static List<Map<String,Object>> personList = new ArrayList<Map<String,Object>>() ;
	 
	 /**
	  * Group record for the current group; its "creater" value is compared with the current user's
	  * id to enable the creator-only actions.
	  */
	 public static Map<String,Object> mapGroup = new HashMap<String,Object>();
	 
	 public String MOBILE="mobile";
	 
	 public String PERSON_ID="personId";
	 
	 /**
	  * Key under which each member map stores its user id; matched against uservo.userId to find
	  * the current user.
	  */
	 public String USER_ID="userId";
	 
	 public String PERSON_NAME="personName";
	 
	 public String SHORT_MOBILE="shortMobile";
	 
	 private LinearLayout personLayout ;
	 
	 private String name ;
	 
	 /**
	  * Group id for a group chat, or the other party's user id in a one-to-one chat; it is "" when
	  * the intent lacks it.
	  */
	 private String targetId ;
	 
	 private String updateDeptName ;
	 
	 /**
	  * "1" marks a group chat; any other value takes the one-to-one paths.
	  */
	 private String isGroupChat ;
	 
	 /**
	  * User whose removal is pending; response() compares it with the current user to choose
	  * between leaving the group and dropping another member.
	  */
	 private String delUserId ="" ;
	 
	 /**
	  * True while delete mode is on or a self-exit is pending; it selects the branch taken when a
	  * GROUP_MEMBER_EDIT reply succeeds.
	  */
	 private boolean isDeleting = false ;
	 
	 /**
	  * Button ids passed to ButtonDialog for the confirm and cancel buttons of the exit dialog.
	  */
	 public final int  ID_SUBMIT = 99998;
		
	 public final int  ID_CANCEL = 99999;
	 
	 private ButtonDialog logoDialog;
	 
	 /**
	  * Member cell layouts of the grid now shown, each tagged "userId,personName"; every redraw
	  * refills it and showOrHideDelView walks it.
	  */
	 private List<View> delview = new ArrayList<View>(); //存放成员视图
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat_set);
		context = this;
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "对话设置", 0, "",
				null, null);
		gcRam();
		// A missing extra becomes "", so the equals calls made later on these fields never see
		// null.
		targetId=getIntent().getStringExtra("targetId")!=null ? getIntent().getStringExtra("targetId") : "";
		name=getIntent().getStringExtra("name")!=null ? getIntent().getStringExtra("name") : "";
		isGroupChat=getIntent().getStringExtra("isGroupChat")!=null ? getIntent().getStringExtra("isGroupChat") : "";
		initItems();
		ListenerHelper.bindOnCLickListener(this, this, R.id.exitGroup, R.id.departNameLayout, R.id.findLayout,
				R.id.clearLayout, R.id.OffLayout, R.id.search_all_btn);
		// For a group chat, members are loaded first. With appType "2" and one of three fixed
		// group ids, renaming is disabled and the exit button is hidden.
		if("1".equals(isGroupChat)){
			request();
			if ("2".equals(Constants.appType)
					&& ("23047acb-9609-45ce-81cf-00bca68ba350".equals(targetId)
							|| "7c3a5b9a-80f0-4502-8490-cecf2b5b6018"
									.equals(targetId) || "73a2427e-befa-495a-a92c-b09b1e584bda".equals(targetId))) {
				aq.id(R.id.departNameLayout).enabled(false);
				aq.id(R.id.departNameLayout).clickable(false);
				aq.id(R.id.exitGroup).gone();
			}
		}else{
			// One-to-one chat: there is no group record, so rename and exit are hidden, and a
			// two-entry member list (self, then the other party, both marked inchat "1") is built
			// by hand.
			aq.id(R.id.departNameLayout).gone();
			aq.id(R.id.exitGroup).gone();
			personList.clear();
			Map<String, Object> mymap = new HashMap<>();
			mymap.put("inchat", "1");
			mymap.put(USER_ID, uservo.userId);
			mymap.put(PERSON_NAME, uservo.personName);
			personList.add(mymap);
			Map<String, Object> map = new HashMap<>();
			map.put("inchat", "1");
			map.put(USER_ID, targetId);
			map.put(PERSON_NAME, name);
			personList.add(map);
			// Posted rather than called directly, so the grid is built on a later pass of the main
			// looper after onCreate returns.
			handler.post(new Runnable() {

				@Override
				public void run() {
					refreshTenPersion() ;
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this activity with the app manager on every resume.
		Constants.mAppManager.removeActivity(this);
		Constants.mAppManager.addActivity(this);
	}
	
	@Override
	public void request() {
			// The local cache is tried first; a non-empty result is drawn at once. Otherwise the
			// progress layout is shown and the server is asked, and its reply is handled in
			// response() under GROUP_INFO.
			personList = Constants.dbManager.queryPersonByGroupId(targetId); //查询所以联系人
			mapGroup= Constants.dbManager.findGroupHashByGroupId(targetId);
			if (personList != null && personList.size() != 0) {
				initPersons();
			} else {
				handler.obtainMessage(2).sendToTarget(); //显示进度框
				Map<String, Object> dataMap = new HashMap<>();
				dataMap.put("groupId", targetId);
				Constants.sessionManager
						.send(ReceiviType.GROUP_INFO, BaseActivity.getCmdId(),
								BroadcastType.Chatset, dataMap);
			}
	}

	/**
	 * Message codes: 0 creator check and redraw; 1 send added members; 2/3 show/hide the progress
	 * layout; 4 send the removal array in obj; 5 reveal the rename and exit rows; 6 send the
	 * rename in obj; 7 append a row; 8 reapply delete mode; 9 clear the grid; 10 open the contact
	 * chooser; 11 load avatars for a batch of rows; 12 hide the progress bar.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){ //查询
				// Appending "" turns a missing creator into the text "null", so the comparison is
				// false instead of throwing.
				if((mapGroup.get("creater")+"").equals(uservo.userId)){
					aq.id(R.id.exitGroup).tag(1);
					aq.id(R.id.exitGroup).text("删除并退出");
					aq.id(R.id.departName).text(name);
				}
				initPersons();
			}
			else if(msg.what == 1){
				// onActivityResult sends code 1 just before code 0, so the member edit request
				// goes out before the grid is redrawn.
				updatePerson(true);
			}else if(msg.what == 2){
				aq.id(R.id.progressLayout).visible();
			}else if(msg.what == 3){
				aq.id(R.id.progressLayout).gone();
			}else if(msg.what == 4){ //群组成员删除
				aq.id(R.id.progressLayout).visible();
				// obj holds entries of {isAdd:false, userId, personName}; the server reply comes
				// back in response() as GROUP_MEMBER_EDIT.
				JSONArray array = (JSONArray) msg.obj;
				Map<String, Object> dataMap = new HashMap<>();
				dataMap.put("members", array);
				dataMap.put("groupId", targetId);
				send(ReceiviType.GROUP_MEMBER_EDIT , BaseActivity.getCmdId() , BroadcastType.Chatset , dataMap);
			}else if(msg.what == 5){
				aq.id(R.id.departNameLayout).visible() ;
				aq.id(R.id.exitGroup).visible() ;
				if(uservo.userId!=null && uservo.userId.equals(mapGroup.get("creater")+"")){
					aq.id(R.id.exitGroup).tag(1);
					aq.id(R.id.exitGroup).text("删除并退出");
				}
			}else if(msg.what == 6){
				aq.id(R.id.progressLayout).visible();
				Map<String,Object> dataMap = new HashMap<>();
				dataMap.put("groupName", msg.obj+"");
				dataMap.put("groupId", targetId);
				send(ReceiviType.GROUP_NAME_EDIT, BaseActivity.getCmdId() , BroadcastType.Chatset, dataMap);
			} else if(msg.what == 7){
				aq.id(R.id.progressBar).gone() ;
				personLayout.addView((View)msg.obj) ;
			} else if(msg.what == 11){
				List<View> views = (List<View>)msg.obj ;
				int[] logo = new int[] {R.id.image1 , R.id.image2 , R.id.image3 , R.id.image4 , R.id.image5} ;
				int[] layouts = new int[]{R.id.layout1 , R.id.layout2 , R.id.layout3 , R.id.layout4 , R.id.layout5};
				// For each of the five cells in each row, a visible cell whose layout carries a
				// member tag gets its avatar loaded from the user id before the comma. For
				// example, tag "u1,Li" loads the logo of "u1".
				for(int i = 0; i < views.size(); i++){
					AQuery a = new AQuery(views.get(i)) ;
					for(int j = 0; j < logo.length; j++){
						if(a.id(logo[j]).getTag()==null || "".equals(a.id(logo[j]).toString())){
							View dview = a.id(layouts[j]).getView();
							if(dview.getTag() != null && !"".equals(dview.getTag().toString()) && 
									a.id(logo[j]).getView().getVisibility() == View.VISIBLE){
								String userId = dview.getTag().toString().split(",")[0];
								ImageViewTool.getIndexAsyncImageBg(getUserLogoUrl(userId), a.id(logo[j]).getImageView(), R.drawable.logo_default, true , 10  , false);
							}
						}
					}
				}
			} else if(msg.what == 12){
				aq.id(R.id.progressBar).gone() ;
			} else if(msg.what == 8){
				// Reapplies the current delete mode to the freshly built cells, resets the
				// chooser's shared state, then hides the progress layout through code 3.
				showOrHideDelView(isDeleting) ;
				Wechat.clear();  //重置chooseList
				handler.obtainMessage(3).sendToTarget() ;
			} else if(msg.what == 9){
				personLayout.removeAllViews() ;
			} else if(msg.what == 10){
				// Seeds the chooser with the current members and sets skipClearOnce so that they
				// stay preselected. The result returns to onActivityResult with resultCode 20.
				if(personList!=null && personList.size()>0){
					Wechat.clear();
					Wechat.idlist.addAll(personList) ;
					Wechat.skipClearOnce = true ;
					Intent i=new Intent(ActivityNames.ChooseContactActivity);
					i.putExtra("from", "1");
					startActivityForResult(i, 100);
					overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
				}
			}
		};
	};
	
	/**
	 * @category 初始化Menu
	 */
	public void initItems()
	{
		personLayout = (LinearLayout)findViewById(R.id.personLayout) ;
		aq.id(R.id.departName).text(name);
		// A stored close record means notifications are off. The switch tag (0 off, 1 on) is what
		// onClick reads to toggle it.
		if(Constants.dbManager.queryCloseById(targetId)){
			aq.id(R.id.turnOff).background(R.drawable.switch_off);
			aq.id(R.id.turnOff).tag(0);
		}else{
			aq.id(R.id.turnOff).background(R.drawable.switch_on);
			aq.id(R.id.turnOff).tag(1);
		}
	}
	
	public void initPersons(){
		if((mapGroup.get("creater")+"").equals(uservo.userId)){
			aq.id(R.id.exitGroup).getButton().setText("删除并退出") ;
		} else {
			aq.id(R.id.exitGroup).getButton().setText("退出群组") ;
		}
		// Shows progress, then redraws on a later looper pass. If the "view all" button is gone,
		// either the list is short or the full view is already on screen, so the full list is
		// drawn; otherwise the sampled view is kept.
		handler.obtainMessage(2).sendToTarget();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.e("刷新-==") ;
				if(aq.id(R.id.search_all_btn).getView().getVisibility() == View.GONE){
					refreshAllPersion(1) ; //显示全部成员
				} else {
					refreshTenPersion() ;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back arrow returns 200 with the current target, name and flag, exactly as the
		// hardware back key does in onKeyDown, so the caller sees a renamed group.
		if (id == R.id.leftImage) { //返回
			Intent data = new Intent() ;
			data.putExtra("targetId", targetId);
			data.putExtra("name", name);
			data.putExtra("isGroupChat", isGroupChat);
			setResult(200, data);
			finish();
		} else if (id == R.id.departNameLayout) {
			// Started with request code 100; the edited name is read in onActivityResult when
			// resultCode is 100.
			Intent intent = new Intent(context,UpdateTextActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("title", "群组名称");
			startActivityForResult(intent, 100);
		} else if (id == R.id.OffLayout) {
			 // Tag "0" means muted: a tap switches the drawable and tag and removes or adds the
			 // database close record to match.
			 if("0".equals(aq.id(R.id.turnOff).getTag()+"")){
				 aq.id(R.id.turnOff).background(R.drawable.switch_on);
				 aq.id(R.id.turnOff).tag(1);
				 Constants.dbManager.delCloseById(targetId);
			 }else{
				 aq.id(R.id.turnOff).background(R.drawable.switch_off);
				 aq.id(R.id.turnOff).tag(0);
				 Constants.dbManager.addCloseById(targetId);
			 }
		} else if (id == R.id.findLayout) {//查找聊天内容
			Intent find = new Intent(context,FindChatActivity.class);
			find.putExtra("targetId", targetId);
			startActivity(find);
		} else if (id == R.id.clearLayout) {//清空聊天记录
			// The dialog sits at the bottom, and its width is set to the display width after
			// show(), once its window attributes exist.
			DialogClear dialog = new DialogClear(context, R.style.dialog, targetId);
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle); 
			dialog.show();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.width = display.getWidth();
	        dialog.getWindow().setAttributes(lp);
		} else if (id == R.id.exitGroup) {
			logoDialog = new ButtonDialog(this, R.style.dialog);
			logoDialog.show();
			// The creator is asked to disband the group; any other member is asked to leave it.
			if((mapGroup.get("creater")+"").equals(uservo.userId)){
				logoDialog.setTitle("您确定解散该群组嘛？");
				} else {
				logoDialog.setTitle("您确定退出该群组嘛？");
				}
			logoDialog.addSubmitButton(ID_SUBMIT, "确定", new OnClickListener() {

				@Override
				public void onClick( View arg0) {
					logoDialog.dismiss();
					// The creator sends DISBAND_GROUP. Others send a member edit removing
					// themselves, with isDeleting and delUserId set, so that response() clears
					// local data and closes the screen with result 101.
					if((mapGroup.get("creater")+"").equals(uservo.userId)){
					Map<String, Object> dataMap = new HashMap<>();
					dataMap.put("groupId", targetId) ;
					send(ReceiviType.DISBAND_GROUP , BaseActivity.getCmdId() , BroadcastType.Chatset , dataMap) ;
					} else {
						try {
							isDeleting = true ;
							delUserId = uservo.userId ;
							JSONArray array = new JSONArray() ;
							JSONObject obj = new JSONObject() ;
							obj.put("isAdd", false) ;
							obj.put("userId", uservo.userId) ;
							obj.put("personName", uservo.personName) ;
							array.put(obj) ;
							handler.obtainMessage(4 , array).sendToTarget() ;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			logoDialog.addCancelButton(ID_CANCEL , "取消", new OnClickListener() {
				@Override
				public void onClick(View view) {
					logoDialog.dismiss();
				}
			});
			logoDialog.setCanceledOnTouchOutside(true);
			logoDialog.setPosition(Gravity.BOTTOM);
			logoDialog.setFullWidth();
		} else if (id == R.id.search_all_btn) {
			// Expands the grid to every member without opening the chooser.
			refreshAllPersion(1) ;
		}
	}
	
	@Override
	public void response(int requestId, ResultObject result) {
		// A failed reply only shows its description and hides progress; no member or group state
		// changes.
		if(!result.isSuccess()){
			ToastUtil.showShortMsg(this, result.getDesc());
			handler.obtainMessage(3).sendToTarget() ;
		} else {
			if(ReceiviType.GROUP_INFO.equals(result.getCmdType())){
				if (result.isSuccess()) {
					try {
						Object obj = result.getDataMap().get("member");
						// The server data replaces personList and mapGroup and is cached in the
						// database. On JSONException the earlier values stay, and initPersons
						// still redraws with them.
						personList = JsonUtil.jsonArray2List(new JSONArray(obj.toString())) ;
						Object groupObj = result.getDataMap().get("group") ;
						mapGroup = JsonUtil.json2Map(groupObj.toString()) ;
						Constants.dbManager.addGroupInfo(mapGroup);
						Constants.dbManager.updateAllPersonByGroupId(targetId, personList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					initPersons();
				}
			} else if(ReceiviType.GROUP_MEMBER_EDIT.equals(result.getCmdType())){
				if(result.isSuccess()){
					// Not deleting means the edit was an addition: every member is marked inchat
					// "1" and the chooser state is cleared.
					if(!isDeleting){
						Log.e("===============新增人员成功=============") ;
						for(int i = 0 ; i < personList.size() ; i++){
							personList.get(i).put("inchat" , "1") ;
						}
						Wechat.clear() ;
					} else {
						Log.e("===============删除人员成功=============") ;
						// The current user removed themselves, so their cached chat data is
						// dropped and the screen closes with result 101.
						if(delUserId.equals(uservo.userId)){
							isDeleting = false ;
							Constants.dbManager.delCacheBytargetId(uservo.userId, targetId);
							Constants.dbManager.deleteOldUser(uservo.userId, targetId);
							handler.sendEmptyMessage(3);
							Intent dataResult = new Intent();
							setResult(101, dataResult);
							finish();
						} else {
							// Removes the first member whose id equals delUserId. For example,
							// with [a,b,c] and delUserId "b", z becomes 1 and the list becomes
							// [a,c]. delUserId is reset only when a match is found.
							int z = -1 ;
							for(int i = 0 ; i < personList.size() ; i++){
								if(delUserId.equals(personList.get(i).get(USER_ID) + "")){
									z = i ;
									break ;
								}
							}
							if(z>=0){
								delUserId = "" ;
								personList.remove(z);
							}
							initPersons() ;
						}
					}
				}
			} else if(ReceiviType.CREATE_GROUP.equals(result.getCmdType())){
				if(result.isSuccess()){
					// A one-to-one chat was turned into a new group: the returned group becomes
					// the target, and its chat opens with CLEAR_TOP while this screen finishes.
					mapGroup = result.getDataMap() ;
					targetId=""+mapGroup.get("groupId");
					name=""+mapGroup.get("groupName");
					isGroupChat="1";
					Intent intent = new Intent(ActivityNames.Chat2Activity);
					intent.putExtra("chatId", createChatId(""));
					intent.putExtra("targetId", targetId);
					intent.putExtra("name", name);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isGroupChat", isGroupChat);
					startActivity(intent);
					finish();
				}
			} else if(ReceiviType.DISBAND_GROUP.equals(result.getCmdType())){
				if(result.isSuccess()){
					Log.e("=====删除群组成功====") ;
					// After a disband, the chat cache, group record and member rows for this group
					// are deleted locally before returning 101.
					Constants.dbManager.delCacheBytargetId(uservo.userId, targetId);
					Constants.dbManager.deleteOldUser(uservo.userId, targetId);
					Constants.dbManager.deleteGroupInfoByGroupId(targetId);
					Constants.dbManager.deleteAllPersonByGroupId(targetId);
					Intent  dataResult = new Intent();
					setResult(101,dataResult);
					finish();
				}
			} else if(ReceiviType.GROUP_NAME_EDIT.equals(result.getCmdType())){
				if(result.isSuccess()){
					// updateDeptName was stored by onActivityResult before code 6 was sent; the
					// name is applied only once the server confirms it.
					name = updateDeptName ;
					Constants.dbManager.updateChatName(uservo.userId, targetId, name);
					aq.id(R.id.centerTitle).text(name);
					aq.id(R.id.departName).text(name);
				}
			}
			// Every successful reply ends by hiding the progress layout.
			handler.obtainMessage(3).sendToTarget() ;
		}
	}
	
	/**
	 * Sends the change array that onActivityResult built; with add false nothing is sent.
	 */
	public void updatePerson(boolean add){
		if(add){
			Map<String,Object> dataMap = new HashMap<>() ;
			dataMap.put("members", addPersionArray) ;
			dataMap.put("groupId", targetId) ;
			send(ReceiviType.GROUP_MEMBER_EDIT, BaseActivity.getCmdId(), BroadcastType.Chatset, dataMap);
		}
	}
	
	/**
	 * Each tag is split at its first comma only (limit 2), so "u7,Wang, Li" gives "u7" and "Wang,
	 * Li". In delete mode every cell except the user's own shows its delete badge.
	 */
	public void showOrHideDelView ( final boolean show) {
		for(View v : delview){
			String[] ps = (v.getTag()+"").split(",", 2) ;
			final String userId = ps[0] ;
			final String personName = ps[1] ;
			if(v != null){
				if(show){
					if(uservo.userId.equals(userId)){ //自己不显示删除按钮
						v.findViewById(R.id.delBtn).setVisibility(View.GONE);
					} else {
						v.findViewById(R.id.delBtn).setVisibility(View.VISIBLE);
					}
				} else {
					v.findViewById(R.id.delBtn).setVisibility(View.GONE);
				}
			}
			// The click listener is rebound on each call. In delete mode a tap queues that
			// member's removal through code 4; otherwise it opens the member's detail page.
			// Tapping your own cell does nothing.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!uservo.userId.equals(userId)){
						try {
							if(show){
								delUserId = userId ;
								JSONArray array = new JSONArray() ;
								JSONObject obj = new JSONObject() ;
								obj.put("isAdd", false) ;
								obj.put("userId", userId) ;
								obj.put("personName", personName) ;
								array.put(obj) ;
								handler.obtainMessage(4 , array).sendToTarget() ;
							} else {
								Intent intent = new Intent(FriendsUtil.getInstance().getDetailActivity());
								intent.putExtra("userId" , userId) ;
								intent.putExtra("personName" , personName) ;
								startActivity(intent) ;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Member changes returned by Wechat.changePersonList after the chooser closes; updatePerson
	 * sends them.
	 */
	JSONArray addPersionArray = new JSONArray();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 20 comes from the contact chooser. In a group, a non-empty change set
		// replaces personList with the chooser's list, then the change is sent and the grid
		// redrawn (codes 1 then 0). In a one-to-one chat, a new group named "未命名群组" is created
		// from the chosen ids instead.
		if(resultCode == 20){ //添加人员
			if("1".equals(isGroupChat)){
			 	addPersionArray = Wechat.changePersonList(personList,true);
				if(addPersionArray.length()>0){
					personList.clear();
					personList.addAll(Wechat.idlist) ;
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(0);
				}
			} else {
				String name = "未命名群组" ;
				Map<String,Object> dataMap = new HashMap<String,Object>();
				dataMap.put("groupName", name);
				dataMap.put("adminId", BaseActivity.uservo.userId);
				dataMap.put("remark", "");
				dataMap.put("members", Wechat.getChatIds());
				Constants.sessionManager.send(ReceiviType.CREATE_GROUP, BaseActivity.getCmdId(), BroadcastType.Chatset, dataMap);
			}
		}else{
			// resultCode 100 carries the edited name. An empty name or an unchanged one is
			// ignored, and the early return also skips super.
			if(resultCode == 100){
				String sname = data.getStringExtra("name");
				 if(!ValidUtil.isNullOrEmpty(sname)){
					 if(sname.equals(name)){
						 return ;
					 }
					updateDeptName = sname ;
					handler.obtainMessage(6, sname).sendToTarget();//修改部门名称
				 }
			 } 
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Sets the same 200 result as the back arrow; super then handles the key, so the
	        // default back behaviour still runs.
	        if (keyCode == KeyEvent.KEYCODE_BACK ) {
	        	Intent data = new Intent();
				data.putExtra("targetId", targetId);
				data.putExtra("name", name);
				data.putExtra("isGroupChat", isGroupChat);
				setResult(200, data);
	        }
	 	    return super.onKeyDown(keyCode, event);
	 	   }
	 
	 /**
	  * Builds a compact grid. With fewer than nine members all are shown, with the current user
	  * moved to the front. Otherwise the current user comes first, then randomly picked members
	  * with distinct user ids until eight are collected, and a "view all (n)" button appears.
	  */
	 void refreshTenPersion(){
			personLayout.removeAllViews() ;
			aq.id(R.id.progressBar).visible() ;
			List<Map<String,Object>> eightPersionList =new ArrayList<Map<String,Object>>() ;
			List<View> refreshViews = new ArrayList<View>() ;
			int pos = -1 ;
			for(int i = 0 ; i < personList.size() ; i++){
				Map<String,Object> map = personList.get(i) ;
				if((map.get(USER_ID)+"").equals(uservo.userId)){
					pos = i ;
				}
			}
			if(personList.size()<9){
				aq.id(R.id.search_all_btn).gone() ;
				eightPersionList.addAll(personList) ;
				if(pos>=0){
					eightPersionList.remove(pos) ;
					eightPersionList.add(0, personList.get(pos)) ;
				}
			} else {
				aq.id(R.id.search_text_view).text("点击查看全部成员("+personList.size()+")") ;
				aq.id(R.id.search_all_btn).visible() ;
				if(pos>=0){
					eightPersionList.add(0, personList.get(pos)) ;
				}
				boolean isbreak = false ;
				while(!isbreak){
					int index = new Random().nextInt(personList.size()-1) ;
					boolean isSame = false ;
					for(int i = 0 ; i < eightPersionList.size() ; i++){
						if(personList.get(index).get(USER_ID).toString().equals(eightPersionList.get(i).get(USER_ID).toString())){
							isSame = true ;
						}
					}
					if(!isSame){
						eightPersionList.add(personList.get(index)) ;
					}
					if(eightPersionList.size()>7){
						isbreak = true ;
					}
				}
			}
			delview.clear();
			// Number of extra cells after the members: 1 for the add cell, 2 when the current user
			// created the group and also gets the delete cell.
			int row_add = 1 ;
			if("1".equals(isGroupChat)){
				if((mapGroup.get("creater")+"").equals(uservo.userId)){
					row_add = 2 ;
				}
			}
			// Rows of five cells, rounded up. For example, 8 members plus 2 extra cells is 10,
			// giving exactly 2 rows; 8 plus 1 is 9, which also gives 2 rows.
			int z ;
			if((eightPersionList.size()+row_add)%5==0){
				z=(eightPersionList.size()+row_add)/5;
			}else{
				z=(eightPersionList.size()+row_add)/5+1;
			} 
			int[] layouts = new int[]{R.id.layout1 , R.id.layout2 , R.id.layout3 , R.id.layout4 , R.id.layout5};
			int[] names = new int[]{R.id.name1 , R.id.name2 , R.id.name3 , R.id.name4 , R.id.name5};
			int[] logo = new int[]{R.id.image1 , R.id.image2 , R.id.image3 , R.id.image4 , R.id.image5};
			for(int i = 0; i < z; i++){
				View v = View.inflate(context, R.layout.set_item1, null);
				AQuery a = new AQuery(v) ;
				for(int j = 0 ; j < names.length ; j ++){
					// Cell index across rows. The first index past the members is the add cell,
					// the next is the delete cell, and any later ones are hidden.
					int position = names.length*i+j ;
					if(position<eightPersionList.size()){
						a.id(names[j]).text(eightPersionList.get(position).get(PERSON_NAME)+"") ;
						String userId = eightPersionList.get(position).get(USER_ID)+"" ;
						String personName = eightPersionList.get(position).get(PERSON_NAME)+"" ;
						View dview = v.findViewById(layouts[j]) ;
						dview.setTag(userId+","+personName) ;
						delview.add(dview) ;
					} else if(position==eightPersionList.size()){
						a.id(names[j]).gone() ;
						a.id(logo[j]).tag(0) ;
						a.id(logo[j]).background(R.drawable.add_person);
						a.id(names[j]).text("添加").visible();
						a.id(logo[j]).clicked(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping add while in delete mode only leaves delete mode. From
								// the sampled view it first switches to the full list (type 2 then
								// opens the chooser); otherwise it opens the chooser directly.
								if(isDeleting){
									isDeleting = false ;
									showOrHideDelView(false) ;
								} else if(aq.id(R.id.search_all_btn).getView().getVisibility() == View.VISIBLE){
									 refreshAllPersion(2) ;	
								} else {
									if(personList!=null && personList.size()>0){
										Wechat.clear();
										Wechat.idlist.addAll(personList) ;
										Wechat.skipClearOnce = true ;
										Intent i=new Intent(ActivityNames.ChooseContactActivity);
										i.putExtra("from", "1");
										startActivityForResult(i, 100);
										overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
									}
								}
							}
						});
					} else if(position==(eightPersionList.size()+1)){
						a.id(names[j]).gone() ;
						if("1".equals(isGroupChat)){
							if((mapGroup.get("creater")+"").equals(uservo.userId) || isDelete()){ //管理员
								a.id(logo[j]).tag(1) ;
								a.id(logo[j]).background(R.drawable.del_person);
								a.id(names[j]).text("删除").visible();
								a.id(logo[j]).clicked(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The delete cell's tag toggles the mode: 1 turns delete
										// mode on and becomes 2, and 2 turns it off and goes back
										// to 1.
										if(aq.id(R.id.search_all_btn).getView().getVisibility() == View.VISIBLE){
											 refreshAllPersion(1) ;	
										}
										Log.e("======点击删除按钮======");
										if("1".equals(v.getTag()+"")){
											isDeleting = true ;
											v.setTag(2);
											showOrHideDelView(true) ;
										} else {
											isDeleting = false ;
											v.setTag(1);
											showOrHideDelView(false) ;
										}
									}
								});
							} else {
								a.id(logo[j]).gone() ;
							}
						} else{ //非群聊
							a.id(logo[j]).gone() ;
						}
					} else {
						a.id(names[j]).gone() ;
						a.id(logo[j]).gone() ;
					}
				}
				refreshViews.add(v) ;
				personLayout.addView(v) ;
				// Rows are handed to the avatar loader through code 11, 500 ms later, in batches
				// closed at rows 10, 20 and so on and at the last row. For example, with z=12 rows
				// 0 to 10 form one batch and row 11 the next.
				if(i>0 && i%10==0 || i==z-1){
					List<View> sendMsgView = new ArrayList<View>() ;
					sendMsgView.addAll(refreshViews) ;
					 Message msg = new Message();
			          msg.what = 11;
			          msg.obj = sendMsgView;
			          handler.sendMessageDelayed(msg, 500);
					refreshViews.clear() ; 
				}
			}
 		    // Queued after all rows are added, so delete mode is reapplied and the progress bar
 		    // hidden only after the grid is complete.
 		    handler.obtainMessage(8 ).sendToTarget();
 		    handler.obtainMessage(12 ).sendToTarget();
		}
	 
	 
	 /**
	  * Draws every member in list order, laid out like refreshTenPersion and without the "view
	  * all" button. Type 2 then opens the contact chooser through code 10 once the grid is queued.
	  */
	 void refreshAllPersion( final int type){
			aq.id(R.id.search_all_btn).gone() ;
			personLayout.removeAllViews() ;
			aq.id(R.id.progressBar).visible() ;
			aq.id(R.id.search_all_btn).gone() ;
			delview.clear() ;
			int row_add = 1 ;
			if("1".equals(isGroupChat)){
				if((mapGroup.get("creater")+"").equals(uservo.userId)){
					row_add = 2 ;
				}
			}
			int z ;
			if((personList.size()+row_add)%5==0){
				z=(personList.size()+row_add)/5;
			}else{
				z=(personList.size()+row_add)/5+1;
			} 
			int[] layouts = new int[]{R.id.layout1 , R.id.layout2 , R.id.layout3 , R.id.layout4 , R.id.layout5};
			int[] names = new int[]{R.id.name1 , R.id.name2 , R.id.name3 , R.id.name4 , R.id.name5};
			int[] logo = new int[]{R.id.image1 , R.id.image2 , R.id.image3 , R.id.image4 , R.id.image5};
			List<View> refreshViews = new ArrayList<View>() ;
			for(int i = 0; i < z; i++){
				View v = View.inflate(context, R.layout.set_item1, null);
				AQuery a = new AQuery(v) ;
				for(int j = 0 ; j < names.length ; j ++){
					int position = 5*i+j ;
					if(position<personList.size()){
						a.id(names[j]).text(personList.get(position).get(PERSON_NAME)+"") ;
						String userId = personList.get(position).get(USER_ID)+"" ;
						String personName = personList.get(position).get(PERSON_NAME)+"" ;
						View dview = v.findViewById(layouts[j]) ;
						dview.setTag(userId+","+personName) ;
						delview.add(dview) ;
					} else if(position==personList.size()){
						a.id(names[j]).gone() ;
						a.id(logo[j]).tag(0) ;
						a.id(logo[j]).background(R.drawable.add_person);
						a.id(names[j]).text("添加").visible();
						a.id(logo[j]).clicked(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(isDeleting){
									isDeleting = false ;
									showOrHideDelView(false) ;
								} else {
									Wechat.clear() ;
									Wechat.idlist.addAll(personList);
									Wechat.skipClearOnce = true ;
									Intent i=new Intent(ActivityNames.ChooseContactActivity);
									i.putExtra("from", "1");
									startActivityForResult(i, 100);
									overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
								}
							}
						});
					} else if(position==(personList.size()+1)){
						a.id(names[j]).gone() ;
						if("1".equals(isGroupChat)){
							if((mapGroup.get("creater")+"").equals(uservo.userId) || isDelete()){ //管理员
								a.id(logo[j]).tag(1) ;
								a.id(logo[j]).background(R.drawable.del_person);
								a.id(names[j]).text("删除").visible();
								a.id(logo[j]).clicked(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Log.e("======点击删除按钮======");
										if("1".equals(v.getTag()+"")){
											isDeleting = true ;
											v.setTag(2);
											showOrHideDelView(true) ;
										} else {
											isDeleting = false ;
											v.setTag(1);
											showOrHideDelView(false) ;
										}
									}
								});
							} else {
								a.id(logo[j]).gone() ;
							}
						} else{ //非群聊
							a.id(logo[j]).gone() ;
						}
					} else {
						a.id(names[j]).gone() ;
						a.id(logo[j]).gone() ;
					}
				}
				refreshViews.add(v) ;
				personLayout.addView(v) ;
				if(i>0 && i%10==0 || i==z-1){
					List<View> sendMsgView = new ArrayList<View>() ;
					sendMsgView.addAll(refreshViews) ;
					 Message msg = new Message();
			          msg.what = 11;
			          msg.obj = sendMsgView;
			          handler.sendMessageDelayed(msg, 500);
					refreshViews.clear() ; 
				}
			}
 		    handler.obtainMessage(8 ).sendToTarget();
 		    handler.obtainMessage(12 ).sendToTarget();
 		    if(type==2){
 		    	handler.obtainMessage(10).sendToTarget() ;
 		    }
		}
	 
	 /**
	  * A userType of "0" also grants the delete cell to a user who did not create the group.
	  */
	 protected boolean isDelete(){
		 if("0".equals(uservo.userType)){//集团登录过去
			return true ;
		}else{
			return false;
		}
	 }
}
