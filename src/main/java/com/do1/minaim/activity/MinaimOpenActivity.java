/*
 * Handles custom-scheme links by stripping the known scheme prefix and splitting the rest at the
 * first slash into a type and a page url. A logged-in user gets the url opened in
 * WapViewProActivity. Otherwise the url is saved in Constants.openUrlMap, for MainActivity to open
 * later, and StartActivity is launched. With no url, it either starts the app or brings back the
 * last activity.
 */
package com.do1.minaim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.Constants;

import java.util.HashMap;

public class MinaimOpenActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent with no data has nothing to open, so the activity simply closes.
		if (getIntent().getDataString()!=null&&!"".equals(getIntent().getDataString())) {
			foward(getIntent().getDataString());
		} else {
			finish();
		}
	}
	
	
	void foward(String uri) {
		try {
			// 去掉协议头
			if (uri.startsWith("minaim-xyh://")) {
				// replace removes every occurrence of the scheme text, not only the leading one.
				uri=uri.replace("minaim-xyh://", "");
			}else if (uri.startsWith("minaim-qw://")) {
				uri=uri.replace("minaim-qw://", "");
			}else if (uri.startsWith("minaim-jc://")) {
				uri=uri.replace("minaim-jc://", "");
			}
			int index=uri.indexOf("/");
			String url = uri.substring(index + 1, uri.length());
			String type = uri.substring(0,index).split("\\.")[0];
			openControllView(type,url);
		} catch (Exception e) {
		}
	
	}

	void openControllView(String type,String url) {
		if (url!=null&&!"".equals(url)) {
			// A missing user object or an empty userId counts as not logged in.
			if (com.do1.minaim.parent.BaseActivity.uservo == null
					|| com.do1.minaim.parent.BaseActivity.uservo.userId == null
					|| "".equals(com.do1.minaim.parent.BaseActivity.uservo.userId)) {
				//未登录，记下地址后跳转到启动页
				Constants.openUrlMap = new HashMap<String, Object>();
				Constants.openUrlMap.put("isopen", true);
				Constants.openUrlMap.put("url", url);
				Intent intent = new Intent(this, StartActivity.class);
				startActivity(intent);
				finish();
				return;
			} else {
					//已登录，直接打开页面
					Intent intent = new Intent(this, WapViewProActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("url", url);
					intent.putExtra("title", com.do1.minaim.apptool.Constants.appName);
					startActivity(intent);
					finish();
			}
		} else {
			// An empty url with no tracked activity means the app is not running, so it starts
			// from the beginning.
			if (Constants.mAppManager.getLastActivity() == null) {
				// 跳转到启动页
				Intent intent = new Intent(this, StartActivity.class);
				startActivity(intent);
				finish();
			} else {
					// If the app is in the foreground, nothing is started and this activity stays
					// open.
					if (Constants.mAppManager.isApplicationBroughtToBackground(this)) {
						// 程序运行在后台，回到最后打开的页面
						Intent intent = new Intent(this,
								Constants.mAppManager.getLastActivity().getClass());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
			}
		}
	}
}
