/*
 * Settings screen for one public-account conversation. It loads the account's details into the
 * shared static dataMap, taken either from the local PublicCache or from a PUBLIC_USER_INFO
 * request. It then shows whether the user follows the account. From here the user can mute
 * notifications, open the chat, clear messages, view history, or follow and unfollow. Each request
 * is sent on a new thread tagged BroadcastType.MessageCenterSetting, and replies are handled in
 * response() by command type. That method updates the views and drops the cached account record
 * after a follow change, and the handler shows or hides the progress layout.
 */
package com.do1.minaim.activity.messagecenter;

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
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogClear;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.PublicCache;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息中心的设置
 * 
 */
public class MessageCenterSettingActivity extends BaseActivity {
	
	//公众号信息，为空时重新获取
	public static Map<String, Object> dataMap;
	/**
	 * Taken from the launching Intent's extras in onCreate, with a default for each missing extra.
	 */
	private String targetId;
	private String targetName;
	private String isGroupChat;
	/**
	 * Filled in initItems by appending "" to the map values, so a missing key becomes the text
	 * "null" rather than null.
	 */
	private String attention;
	private String mustAttention;
	private String remark;
	/**显示/隐藏加载进度*/
	Handler handler = new Handler() {
		// Message 0 shows the progress layout and 1 hides it. The request methods post 0 before
		// sending, and response() posts 1 when any reply arrives.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				aq.id(R.id.progressLayout).visible();
				break;
			case 1:
				aq.id(R.id.progressLayout).gone();
				break;
			}
		};
	};
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_setting);
		aq = new AQuery(this);
		context = this;
		setHeadView(findViewById(R.id.headLayout),R.drawable.btn_back,"","功能设置",0,"",null,this);
		ListenerHelper.bindOnCLickListener(this, this, R.id.close_sound,R.id.see_message,
				R.id.clear_message,R.id.see_history,R.id.cancleAtt,R.id.attPublic);
		// Missing extras fall back to an empty id, the default title "消息中心", and isGroupChat "0".
		targetId =  getIntent().getStringExtra("targetId") != null ? getIntent().getStringExtra("targetId") : "";
		targetName = getIntent().getStringExtra("targetName") != null ? getIntent().getStringExtra("targetName") : "消息中心";
		isGroupChat = getIntent().getStringExtra("isGroupChat") != null ? getIntent().getStringExtra("isGroupChat") : "0";
		// dataMap is static and shared by every instance, so an already filled map is rendered
		// directly instead of being fetched again.
		if(dataMap!=null){
			initItems();
		}else{
			getPublic();
		}
	}
	/**取公共服务号*/
	public void getPublic(){
		aq.id(R.id.progressLayout).visible();
		// The cache is read on the calling thread. A hit is parsed and rendered through the
		// handler, and a miss sends a network request whose reply reaches response().
		final PublicCache pcache = Constants.dbManager.getPublicByTargetId(targetId);
		if (pcache!=null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dataMap = JsonUtil.json2Map(pcache.content);
					initItems();
				}
			});
		}else{
			new Thread() {
				public void run() {
					// This local map shadows the static dataMap and only carries the request
					// parameters.
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("publicId",targetId);
					send(ReceiviType.PUBLIC_USER_INFO, getCmdId(),BroadcastType.MessageCenterSetting, dataMap);
				}
			}.start();
		}
	}
	/**初始化数据*/
	void initItems(){
		aq.id(R.id.progressLayout).gone();
		aq.id(R.id.centerName).text(targetName);
		attention = dataMap.get("attention")+"";
		mustAttention = dataMap.get("mustAttention")+"";
		remark = dataMap.get("remark")+"";
		setView();
		if(!ValidUtil.isNullOrEmpty(remark)){
			aq.id(R.id.prompt_message).text(remark);
		}
	}
	/**填充视图*/
	void setView(){
		ImageViewTool.getAsyncImageBg(getPublicLogo(targetId), aq.id(R.id.centerImage).getImageView(), R.drawable.public_logo,true,8,false);
		// When mustAttention is "1" the account cannot be unfollowed, so all follow controls and
		// the usage row are hidden.
		if("1".equals(mustAttention)){
			aq.id(R.id.attPublic).gone();
			aq.id(R.id.showAtt).visible();
			aq.id(R.id.cancleAtt).gone();
			aq.id(R.id.isUseLayout).gone();
		}else{
			aq.id(R.id.isUseLayout).visible();
			// An empty attention value is treated as not followed: the follow button is shown and
			// the tip reads "未启用" in grey.
			if(ValidUtil.isNullOrEmpty(attention)){
				aq.id(R.id.attPublic).visible();
				aq.id(R.id.showAtt).gone();
				aq.id(R.id.cancleAtt).visible();
				aq.id(R.id.useIcon).background(R.drawable.unuse_icon);
				aq.id(R.id.useTip).text(Html.fromHtml("<font color=#999999>未启用</font>"));
			}else{
				aq.id(R.id.attPublic).gone();
				aq.id(R.id.showAtt).visible();
				aq.id(R.id.cancleAtt).visible();
				aq.id(R.id.useIcon).background(R.drawable.check_more_hover);
				aq.id(R.id.useTip).text(Html.fromHtml("<font color=#629E01>已启用</font>"));
			}
		}
	}
	
	public void getHistory(){
		new Thread() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("publicId",targetId);
				// Asks for the first page of five entries, with an empty baseTime.
				dataMap.put("pageNum","1");
				dataMap.put("pageSize","5");
				dataMap.put("baseTime","");
				send(ReceiviType.PUBLIC_MSG_READ_HISTORY, getCmdId(),BroadcastType.MessageCenterSetting, dataMap);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button returns targetId to the caller with result code 200.
		if (id == R.id.leftImage) {
			Intent data = new Intent();
			data.putExtra("targetId", targetId);
			setResult(200,data);
			finish();
		} else if (id == R.id.close_sound) {
			// The tag is compared as text because setTag stores the Integer 0 or 1. Tag 0 gives
			// "0": the switch shows off, the tag becomes 1 and the close record is deleted. A tag
			// of 1, or null ("null"), takes the other branch, which stores tag 0 and adds the
			// close record.
			if("0".equals(findViewById(R.id.id_notifySwitch).getTag()+"")){
				((ImageView)findViewById(R.id.id_notifySwitch)).setImageResource(R.drawable.switch_off);
				((ImageView)findViewById(R.id.id_notifySwitch)).setTag(1);
				Constants.dbManager.delCloseById(targetId);
			}else{
				((ImageView)findViewById(R.id.id_notifySwitch)).setImageResource(R.drawable.switch_on);
				aq.id(R.id.id_notifySwitch).background(R.drawable.switch_on);
				((ImageView)findViewById(R.id.id_notifySwitch)).setTag(0);
				Constants.dbManager.addCloseById(targetId);
			}
		} else if (id == R.id.see_message) {
			// Opens the chat with CLEAR_TOP and an empty chatId, then finishes this screen.
			Intent intent = new Intent(ActivityNames.Chat2Activity);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("chatId", "");
			intent.putExtra("targetId", targetId);
			intent.putExtra("msgtype","");
			intent.putExtra("name", targetName);
			intent.putExtra("isGroupChat", isGroupChat);
			startActivity(intent);
			finish();
		} else if (id == R.id.see_history) {
			// Progress is shown here and hidden when the history reply arrives in response().
			handler.sendEmptyMessage(0);
			getHistory();
		} else if (id == R.id.clear_message) {
			// The dialog slides in at the bottom and cannot be dismissed by an outside touch. Its
			// width is set to the full display width after show(), through the window's layout
			// params.
			DialogClear dialog = new DialogClear(this, R.style.dialog,targetId);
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
		} else if (id == R.id.attPublic) {
			attPublic();
		} else if (id == R.id.cancleAtt) {
			cancleAttPublic();
		}
	}
	
	public void attPublic(){
		handler.sendEmptyMessage(0);
		new Thread() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// Sends the current user's id with the account id, so the server can record the
				// follow.
				dataMap.put("userId",uservo.userId);//当前用户id
				dataMap.put("publicId",targetId);
				send(ReceiviType.PAY_ATTENTION_TO_PA, getCmdId(),BroadcastType.MessageCenterSetting, dataMap);
			}
		}.start();
	}
	
	public void cancleAttPublic(){
		handler.sendEmptyMessage(0);
		new Thread() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("userId",uservo.userId);//当前用户id
				dataMap.put("publicId",targetId);
				send(ReceiviType.PAY_CONCEL_ATTENTION_TO_PA, getCmdId(),BroadcastType.MessageCenterSetting, dataMap);
			}
		}.start();
	}
	
	@Override
	public void response(int requestId, final ResultObject result) {
		// Every reply hides the progress layout before the command type is checked.
		super.response(requestId, result);
		handler.sendEmptyMessage(1);
		if(ReceiviType.PAY_ATTENTION_TO_PA.equals(result.getCmdType())){
			if (result.isSuccess()) {
				StaticUtil.isNeedRefleshPublic = true;
				aq.id(R.id.attPublic).gone();
				aq.id(R.id.showAtt).visible();
				aq.id(R.id.cancleAtt).visible();
				aq.id(R.id.useIcon).background(R.drawable.check_more_hover);
				aq.id(R.id.useTip).text(Html.fromHtml("<font color=#629E01>已启用</font>"));
				//关注公共号成功后。public中的缓存删除，
				Constants.dbManager.delPublicByTargetId(targetId);
				dataMap = null;
			} else {
				// A failed follow only shows a toast and leaves the views as they were.
				ToastUtil.showLongMsg(context, "关注公众号失败，请联系管理员");
			}
		}else if(ReceiviType.PAY_CONCEL_ATTENTION_TO_PA.equals(result.getCmdType())){
			if (result.isSuccess()) {
				StaticUtil.isNeedRefleshPublic = true;
				aq.id(R.id.attPublic).visible();
				aq.id(R.id.showAtt).gone();
				aq.id(R.id.cancleAtt).visible();
				aq.id(R.id.useIcon).background(R.drawable.unuse_icon);
				aq.id(R.id.useTip).text(Html.fromHtml("<font color=#999999>未启用</font>"));
				//取消关注公共号成功后。public中的缓存删除，
				Constants.dbManager.delPublicByTargetId(targetId);
				// Same invalidation as after a follow, so the cache never keeps the old follow
				// state.
				dataMap = null;
			} else {
				ToastUtil.showLongMsg(context, "取消关注公众号失败，请联系管理员");
			}
		}else if(ReceiviType.PUBLIC_MSG_READ_HISTORY.equals(result.getCmdType())){
			handler.sendEmptyMessage(1);
			// The history reply carries a page URL, which is opened in the web view only when
			// ValidUtil.isComplete accepts it.
			String url = result.getDataMap().get("url").toString();
			//跳转到通用页面
			if (ValidUtil.isComplete(url)) {
				Intent intent = new Intent(context,WapViewProActivity.class);
				intent.putExtra("url",url);
				intent.putExtra("title",targetName);
				context.startActivity(intent);
			}
		}else if (ReceiviType.PUBLIC_USER_INFO.equals(result.getCmdType())) {
			// The work is posted to the handler's thread because it updates views. The reply is
			// stored as the shared map, rendered, then written to the cache as JSON so the next
			// getPublic finds it locally.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (result.getDataMap() != null) {
						dataMap = result.getDataMap();	
						initItems();
						PublicCache pcache = new PublicCache();
						pcache.targetId = targetId;
						pcache.content = JsonUtil.getJsonStr(result.getDataMap());
						Constants.dbManager.addPublic(pcache);
					}
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared map so a later screen does not reuse this account's data.
		dataMap = null;
	}
}
