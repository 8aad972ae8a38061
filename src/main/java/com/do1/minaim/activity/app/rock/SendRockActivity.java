/*
 * Runs the creator's screen for a shake-to-join group, from creating a temporary group on the
 * server to either forming it into a chat or cancelling it. onCreate sends a create request
 * holding only the current user, and response() fills personList and mapGroup from the reply.
 * Members pushed in through updateChatUi are posted to the handler, which keeps all UI rebuilding
 * on the thread that owns it. The creator can toggle a delete mode that turns member cells into
 * removal requests, start the group chat once a second member is present, or confirm a cancel that
 * deletes the group on the server and closes the screen.
 */
package com.do1.minaim.activity.app.rock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.index.LogoUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇的发送界面
 */
public class SendRockActivity extends BaseActivity  {

	/**
	 * Confirmation dialog reused by both the back and cancel buttons; a new one is built only when
	 * none is showing, so repeated taps never stack dialogs.
	 */
	private Dialog2Horbtn dh;
	/**保存当前正在删除的人*/
	private String delUserId = "";
	/**当前人员是否可以删除*/
	private boolean isDeleting = false;
	/**可删除的成员view*/
	private List<View> delview = new ArrayList<View>();
	/**
	 * Each entry is a member map read through the USER_ID and PERSON_NAME keys, with the current
	 * user among them as returned by the create reply.
	 */
	private List<Map<String, Object>> personList = new ArrayList<Map<String, Object>>();
	private Context context;
	private String USER_ID = "userId";
	private String PERSON_NAME = "personName";
	/**
	 * Filled from the "group" object of the create reply; groupId, groupName and creatorId are
	 * read from it by later requests and by the delete-button check.
	 */
	private Map<String, Object> mapGroup = new HashMap<String, Object>();
	/** 放置成员完整图片布局 */
	private LinearLayout personLayout;
	/**
	 * Message codes: 0 means the group was created, 1 adds a joined member, 2 and 3 show and hide
	 * the progress overlay, and 4 sends a removal for the JSON array in obj.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				aq.id(R.id.tv_name).text("已临时创建"+mapGroup.get("groupName"));
				initPersons();
				
			} else if (msg.what == 1) {
				// Duplicates are dropped by userId, so the same person joining twice leaves a
				// single cell.
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) msg.obj;
				// 更新聊天群ui
				if (!isExsit(m)) {
					personList.add(m);
					initPersons();
				}
				
			} else if (msg.what == 2) {
				aq.id(R.id.progressLayout).visible();
			} else if (msg.what == 3) {
				aq.id(R.id.progressLayout).gone();
			}else if(msg.what == 4){
				// The overlay stays up until the edit reply calls initPersons, which posts message
				// 3 to hide it.
				aq.id(R.id.progressLayout).visible();
				JSONArray array = (JSONArray)msg.obj;
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("members", array);
				dataMap.put("groupId",""+mapGroup.get("groupId"));
				send(ReceiviType.SHAKE_GROUP_MEMBER_EDIT, getCmdId(),BroadcastType.SendRock,dataMap);
			}
		};
	};

  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_rocking);
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "发起群组", 0, "", this, null);
        ListenerHelper.bindOnCLickListener(this, this, R.id.create_rock,R.id.cancle_rock);
		context = this;
		aq = new AQuery(this);
		initItems();
		// request() must run after initItems, because the reply path calls initPersons, which
		// needs personLayout to be set.
		request();
    }

    
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.leftImage:
    		if (dh == null || !dh.isShowing()) {
    			String msg = "确定要退出创建摇一摇群组吗？";
    			dh = new Dialog2Horbtn(context, R.style.dialog, msg);
    			dh.show();
    			dh.setCanceledOnTouchOutside(false);
    			dh.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dh.dismiss();
    					cancleGroup();
    				}
    			});
    		}
    		break;
    	case R.id.create_rock:
    		// The creator is always one of the entries, so at least one other person must have
    		// joined before the group can be formed.
    		if (personList.size() <= 1) {
    			ToastUtil.showShortMsg(context, "请等待成员加入");
    		} else {
				createGroup();
    		}
    		break;
		case R.id.cancle_rock:
			if (dh == null || !dh.isShowing()) {
				String msg = "确定要取消创建摇一摇群组吗？";
				dh = new Dialog2Horbtn(context, R.style.dialog, msg);
				dh.show();
				dh.setCanceledOnTouchOutside(false);
				dh.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dh.dismiss();
						cancleGroup();
					}
				});
			}
			break;
    	}
    }
    
    /**
     * 摇一摇取消创建群组
     * */
    public void cancleGroup(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("groupId", "" + mapGroup.get("groupId"));
		send(ReceiviType.DEL_SHAKE_GROUP, getCmdId(), BroadcastType.SendRock,dataMap);
    }
    
    /**
     * 获取群组成员userId集合
     */
    public JSONArray getPersonList() {
    	// Each value is turned into a string with toString, so a map missing its userId entry
    	// throws here.
    	JSONArray list = new JSONArray();
    	for (Map<String, Object> map : personList) {
			String id = map.get(USER_ID).toString();
			list.put(id);
    	}
    	return list;
    }
    
	/**
	 * 创建群组
	 */
	public void createGroup() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("groupId",""+ mapGroup.get("groupId"));
		// This goes straight through the shared session manager rather than the inherited send;
		// the reply is still handled by the SHAKE_GROUP_MAKE_UP branch of response().
		Constants.sessionManager.send(ReceiviType.SHAKE_GROUP_MAKE_UP, getCmdId(),BroadcastType.SendRock, dataMap);
	}
    
    @Override
    protected void request() {
    	super.request();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// The group is named after the current user, and its only starting member is that user's
		// id.
		dataMap.put("groupName",uservo.personName+"的群组");
		JSONArray list = new JSONArray();
		list.put(uservo.userId);
		dataMap.put("members", list);
		send(ReceiviType.CREATE_SHAKE_GROUP, getCmdId(),BroadcastType.SendRock, dataMap);
    }
    
	@SuppressWarnings("unchecked")
	public void initItems() {
		// The overlay shown here stays visible until the first initPersons run posts message 3.
		handler.sendEmptyMessage(2);
		personLayout = (LinearLayout) findViewById(R.id.personLayout);
	}
	
    public void response(int requestId, ResultObject result) {
    	super.response(requestId, result);
    	if(ReceiviType.CREATE_SHAKE_GROUP.equals(result.getCmdType())){
    		if(result.isSuccess()){
            	try {
    				Object obj = result.getDataMap().get("member");
    				// The server's member list replaces personList outright, so members added
    				// locally before this reply are dropped.
    				personList = JsonUtil.jsonArray2List(new JSONArray(obj.toString())); 
    				Object groupObj = result.getDataMap().get("group");
    				mapGroup = JsonUtil.json2Map(groupObj.toString());
    				handler.obtainMessage(0).sendToTarget();
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
			}
    	}else if(ReceiviType.SHAKE_GROUP_MEMBER_EDIT.equals(result.getCmdType())){
    		if(result.isSuccess()){
    			// The first index whose userId matches delUserId is removed; if none matches, the
    			// list is simply redrawn unchanged.
    			int z = -1;
    			for(int i=0;i<personList.size();i++){
    				if(delUserId.equals(""+personList.get(i).get(USER_ID))){
    					z = i;
    					break;
    				}
    			}
    			if(z >=0){
    				delUserId = "";
    				personList.remove(z);
    			}
    			// With only the creator left there is nothing to delete, so delete mode ends
    			// before the redraw.
    			if(personList.size() == 1){
    				isDeleting = false;
    			}
    			initPersons();
    			
    		}
    	}else if(ReceiviType.SHAKE_GROUP_MAKE_UP.equals(result.getCmdType())){
    		if(result.isSuccess()){
    			Map<String, Object> map = result.getDataMap();
    			Map<String, Object> groupInfo = JsonUtil.json2Map(""+map.get("group"));
				Intent intent = new Intent(ActivityNames.Chat2Activity);
				// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing chat instance, and
				// finish() then drops this screen so back does not return to it.
				intent.putExtra("chatId", createChatId(""));
				intent.putExtra("targetId", ""+groupInfo.get("groupId"));
				intent.putExtra("name", ""+groupInfo.get("groupName"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isGroupChat","1");
				startActivity(intent);
				LogoUtil.initLogo(""+groupInfo.get("groupId"), personList);
				finish();
			}
    	}else if(ReceiviType.DEL_SHAKE_GROUP.equals(result.getCmdType())){
    		if(result.isSuccess()){
    			ToastUtil.showLongMsg(context, "取消创建成功");
    			finish();
    		}else{
    			ToastUtil.showLongMsg(context, result.getDesc());
    		}
    	}
    }
	
  	/**
  	 * Can be called from any thread, since the message is handled on the handler's thread.
  	 */
  	public void updateChatUi(Object o) {
		handler.obtainMessage(1, o).sendToTarget();
	}
	
	/**
	 * 初始化聊天群成员布局
	 */
	public void initPersons() {
		// 清空原有数据
		personLayout.removeAllViews();
		delview.clear();
		int z = 0;
		// Rows of five cells are built for the members plus an extra slot for the delete button,
		// rounding up; for example 3 members give (3+2)/5 = 1 row, while 4 members give 6/5 = 1
		// with a remainder, so 2 rows.
		z = (personList.size() + 2) % 5 == 0 ? (personList.size() + 2) / 5 : (personList.size() + 2) / 5 + 1;

		int[] layouts = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5 };
		int[] names = { R.id.name1, R.id.name2, R.id.name3, R.id.name4, R.id.name5 };
		int[] logo = { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5 };

		for (int i = 0; i < z; i++) {
			// 布局文件
			View v = View.inflate(context, R.layout.set_item1, null);
			AQuery a = new AQuery(v);
			for (int j = 0; j < names.length; j++) {
				// 数据记录数
				int position = names.length * i + j;
				if (position < personList.size()) {
					a.id(names[j]).text(personList.get(position).get(PERSON_NAME) + "");
					String userId = personList.get(position).get(USER_ID) + "";
					String personName = personList.get(position).get(PERSON_NAME) + "";
					View dview = v.findViewById(layouts[j]);
					dview.setTag(userId+","+personName);
					delview.add(dview);
					ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId),a.id(logo[j]).getImageView(), R.drawable.logo_default, true);
				} else if (position == personList.size()) {
					a.id(names[j]).gone();
					if ((mapGroup.get("creatorId") + "").equals(uservo.userId)) {
						// Tag 1 means delete mode is off and 2 means it is on; each tap flips the
						// tag and the mode together.
						a.id(logo[j]).tag(1);
						a.id(logo[j]).background(R.drawable.del_person);
						a.id(names[j]).text("删除").visible();
						a.id(logo[j]).clicked(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.e("======点击删除按钮======");
								if ("1".equals(v.getTag() + "")) {
									isDeleting = true;
									v.setTag(2);
									showOrHideDelView(true);
								} else {
									isDeleting = false;
									v.setTag(1);
									showOrHideDelView(false);
								}
							}
						});
					} else {
						a.id(logo[j]).gone();
					}
				} else {
					a.id(names[j]).gone();
					a.id(logo[j]).gone();
				}
			}
			personLayout.addView(v);
		}
		// The new cells pick up the current mode, which also attaches their click listeners, so
		// this call is needed even when isDeleting is false.
		showOrHideDelView(isDeleting);
		handler.obtainMessage(3).sendToTarget();
    }

	/**
	 * The listener attached here captures show, so each toggle re-attaches listeners to decide
	 * whether a tap removes the member or opens their contact details.
	 */
	public void showOrHideDelView(final boolean show){
		
		for(View v:delview){
			if(v != null){
				if(show){
					v.findViewById(R.id.delBtn).setVisibility(View.VISIBLE);
				}else{
					v.findViewById(R.id.delBtn).setVisibility(View.GONE);
				}		
			}  
			// Split with a limit of 2, so a comma inside the name stays in personName; a tag
			// "42,Li, Ming" gives id "42" and name "Li, Ming".
			String[] ps = (""+v.getTag()).split(",", 2);
			final String userId = ps[0];
			final String personName = ps[1];
			// The current user's own cell never shows a delete badge and gets no listener here.
			if(uservo.userId.equals(userId)){
				v.findViewById(R.id.delBtn).setVisibility(View.GONE);
			}else{
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(show){
								delUserId = userId;
								JSONArray array = new JSONArray();
								JSONObject obj = new JSONObject();
								// A single-entry array with isAdd false tells the member-edit
								// request to remove this user; the actual removal from personList
								// waits for the server reply.
								obj.put("isAdd", false);
								obj.put("userId", userId);
								obj.put("personName", personName);
								array.put(obj);
								handler.obtainMessage(4,array).sendToTarget();
							}else{
								Intent intent = new Intent(ActivityNames.ContactDetailActivity);
								intent.putExtra("userId", userId);
								intent.putExtra("personName", personName);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}			 
		}
	}
	  public boolean isExsit(Map<String,Object>m){
		  boolean z = false;
		  for(int i=0;i<personList.size();i++){
			  // Matching compares strings, so the incoming userId is turned into a string first to
			  // match the values stored in personList.
			  if(personList.get(i).get("userId").equals("" + m.get("userId"))){
				  z = true;
				  break;
			  }
		  }
		  return z;
	  }
}
