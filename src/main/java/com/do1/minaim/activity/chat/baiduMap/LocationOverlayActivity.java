package com.do1.minaim.activity.chat.baiduMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.SessionManager;

/**
 * 地理位置：带mLat、mLon、locateAddr打开时显示该位置；
 * 否则定位当前位置，点"发送"后广播给聊天界面发送（地址,经度,纬度）
 */
public class LocationOverlayActivity extends BaseActivity {

	private LocationClient locationClient;
	private double mLat, mLon;
	private String locateAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_overlay);
		((ViewGroup) findViewById(R.id.bmapView)).addView(View.inflate(this, R.layout.location_tip_view, null));
		if (getIntent().hasExtra("mLat")) {
			setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "位置信息", 0, "", null, null);
			showLocation(getIntent().getDoubleExtra("mLat", 0), getIntent().getDoubleExtra("mLon", 0),
					getIntent().getStringExtra("locateAddr"));
		} else {
			setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "位置信息",
					R.drawable.btn_contact_head2, "发送", null, this);
			aq.id(R.id.popinfo).text("正在定位...");
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null) {
						showLocation(location.getLatitude(), location.getLongitude(), location.getAddrStr());
					}
				}
			});
			BMapUtil.getInstance().setLocationOption(locationClient);
			locationClient.start();
		}
	}

	/** 显示位置和地址 */
	private void showLocation(double lat, double lon, String addr) {
		mLat = lat;
		mLon = lon;
		locateAddr = ValidUtil.isNullOrEmpty(addr) ? "我的位置" : addr;
		aq.id(R.id.popinfo).text(locateAddr + "\n" + lon + "," + lat);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rightImage) {
			if (locateAddr == null) {
				ToastUtil.showShortMsg(this, "正在定位，请稍候");
				return;
			}
			Intent intent = new Intent(SessionManager.appId + "_" + BroadcastType.ChatMapMsg);
			intent.putExtra("mLainfo", locateAddr + "," + mLon + "," + mLat);
			// 先移除，让聊天界面成为当前界面接收位置
			Constants.mAppManager.removeActivity(this);
			sendBroadcast(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}
}
