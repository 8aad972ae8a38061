/*
 * Discovery screen gated on location consent: on creation it binds click handling for each entry
 * row and, through showTip, either asks for consent with a dialog or starts a Baidu location fix.
 * startGetLocation clears the stored coordinates, turns server-side sharing back on if needed and
 * starts the location client. callBack then pings the server with the new coordinates and stops
 * the client. Row clicks open the feature screens, and back sends the app to the home screen
 * instead of closing it.
 */
package com.do1.qiwei.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.activity.app.qrcode.MipcaActivityCapture;
import com.do1.minaim.activity.app.rock.RockIndexActivity;
import com.do1.minaim.activity.auth.DialogClear;
import com.do1.minaim.activity.auth.DialogLocation;
import com.do1.minaim.activity.chat.baiduMap.BMapUtil;
import com.do1.minaim.activity.messagecenter.PublicNoActivity;
import com.do1.minaim.activity.together.TogetherIndexActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;
import com.do1.qiwei.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 发现页面
 */
public class AppFindActivity extends com.do1.minaim.activity.app.AppFindActivity {
	
	/**
	 * View id of a click to replay after a location fix; -1 means no pending click, since callBack
	 * only replays values above zero.
	 */
	private int clickId=-1;
	private Context context;
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_app);
        // Created after setContentView so its view lookups, including callBack's replayed click,
        // find this layout's views.
        aq=new AQuery(this);
        context=this;
        setHeadView(findViewById(R.id.headLayout), 0, "", "发现", 0, "", null, null);
        ListenerHelper.bindOnCLickListener(this,this,
    			R.id.rock_Layout,R.id.scan_Layout,R.id.service_Layout,R.id.app_Layout,R.id.near_Layout,R.id.rightImage,R.id.friend_Layout,R.id.togetherLayout);
        // Passes false, so a stored state of "2" shows no dialog at startup; only states "0" and
        // "1" act here.
        showTip(false);
	}

	/**
	 * 同意获取位置后去定位
	 */
	@Override
	public void itemClick() {
		startGetLocation();
	}

	/**
	 * 去定位
	 */
	@Override
	public void showTip(boolean isShow) {
		String isGet=Constants.sharedProxy.getString(ShareType.IS_GET_LOCATION, "0");
		// Consent is asked when no choice is stored, or whenever the user record's agreeShareXy is
		// "1", even if "1" is stored locally.
		if("0".equals(isGet)||"1".equals(uservo.agreeShareXy)){
			DialogLocation locate=new DialogLocation(context, R.style.dialog);
			locate.show();
		}else if("1".equals(isGet)){
			startGetLocation();
		}else if("2".equals(isGet) && isShow==true){
			DialogLocation locate=new DialogLocation(context, R.style.dialog);
			locate.show();
		}
	}
	
	@Override
	public void startGetLocation(){
		//修改过关闭上传位置后又重新打开时需要当前服务器端也需开启
		if(!"0".equals(uservo.agreeShareXy)){
			uservo.agreeShareXy="0";
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("agreeShareXy", 0);
			send(ReceiviType.AGREE_SHARE_XY, getCmdId(), BroadcastType.AppFind, dataMap);
		}
		
		Constants.locateFlag=1;
		//每次打开必须重新定位
		Constants.latitude=0;
		Constants.lontitude=0;
		showOrHideProgress(true,"正在定位...");
		// The client is built on first use and reused afterwards.
		if(mLocClient==null){
			constants.initLocate();
			resetMlocClient();
		}
		// A running client only needs a fresh request; a stopped one is started instead.
		if(mLocClient.isStarted()){
			BMapUtil.getInstance().setLocationOption(mLocClient);
			mLocClient.requestLocation();
		}else{
			BMapUtil.getInstance().setLocationOption(mLocClient);
			mLocClient.start();
		}
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		// Only a successful share-location reply sets both the share and upload flags to "0",
		// matching the value startGetLocation sent.
		if(ReceiviType.AGREE_SHARE_XY.equals(result.getCmdType()) && result.isSuccess()){
			uservo.agreeShareXy="0";
			uservo.agreeUploadXy="0";
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    Constants.mAppManager.addActivity(this);
	}
	
	/**
	 * 退后到后台
	 */
	@Override
	public void onBackPressed() {
		// Launching the home intent leaves this activity in its task rather than finishing it.
		Intent i=new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.friend_Layout:
			ToastUtil.showMsg(v.getContext(), "此功能未开通", 0);
			break;
		case R.id.togetherLayout://一起
			Intent intent = new Intent(this, TogetherIndexActivity.class);
			startActivity(intent);
			break;
		case R.id.rock_Layout://摇一摇
			intent = new Intent(this, RockIndexActivity.class);
			startActivity(intent);
			break;
		case R.id.scan_Layout://扫一扫
			intent = new Intent(this, MipcaActivityCapture.class);
			startActivity(intent);
			break;
		case R.id.service_Layout://服务号
			intent = new Intent(this, PublicNoActivity.class);
			startActivity(intent);
			break;
		case R.id.app_Layout://应用
			intent=new Intent(ActivityNames.AppListActivity);
			startActivity(intent);
			break;
		case R.id.near_Layout://附近的人
			ToastUtil.showMsg(v.getContext(), "此功能未开通", 0);
			break;
		case R.id.rightImage:
			DialogClear clear = new DialogClear(context);
			clear.show();
			break;
		}
	}

	@Override
	public void stopGetLocation(){
		showOrHideProgress(false, " 正在加载...");
		// Stop is only issued to a client that exists and is running.
		if(mLocClient != null && mLocClient.isStarted()) mLocClient.stop();
	}

	@Override
	public void callBack() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lng", Constants.lontitude);
        map.put("lat", Constants.latitude);
		// Sent before stopping the client, so the ping carries the coordinates of the fix just
		// received.
		send(ReceiviType.PING, getCmdId(), "com.do1.minaim.activity.common.PingThread", map);
		stopGetLocation();
		if(clickId>0){
			aq.id(clickId).click();
		}
	}
	
}
