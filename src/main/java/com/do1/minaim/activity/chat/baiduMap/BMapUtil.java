package com.do1.minaim.activity.chat.baiduMap;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位参数设置
 */
public class BMapUtil {

	private static BMapUtil instance;

	public static BMapUtil getInstance() {
		if (instance == null) {
			instance = new BMapUtil();
		}
		return instance;
	}

	/** 设置定位参数：打开GPS，百度经纬度坐标，每5秒定位一次，返回地址 */
	public void setLocationOption(LocationClient mLocClient) {
		if (mLocClient == null) {
			return;
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}
}
