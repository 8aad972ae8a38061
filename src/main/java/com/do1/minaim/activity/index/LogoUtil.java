/*
 * Loads group logos into list rows and keeps the stored member list of each group in step with
 * server replies. indexFillImage records the activity in ctx, which the handler later uses, so it
 * must run before a group-header reply is handled. response parses a LIST_GROUP_HEADER reply on
 * the handler's thread, replaces the group's stored IndexLogo rows and queues message 0. Message 0
 * refreshes the row view kept in chatView under the request id, and message 2 then drops that
 * entry.
 */
package com.do1.minaim.activity.index;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.IndexLogo;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class LogoUtil {
	public static Activity ctx;
	public static Map<Integer, View> chatView = new HashMap<Integer, View>();
	public static boolean indexPause = false;

	/**
	 * context must be a BaseActivity, because it is cast to get the group logo URL.
	 */
	public static void indexFillImage(Activity context,String targetId,ImageView imageview){
		ctx = context;
		String url = ((BaseActivity)context).getGroupLogo(targetId);
		ImageViewTool.getIndexAsyncImageBg(url, imageview, 0, true,10,false);
	}
	/**
	 * Adds one IndexLogo for each person without deleting earlier rows for targetId, unlike the
	 * reply path, which deletes first.
	 */
	public static void initLogo(String targetId,
			List<Map<String, Object>> personList) {
		for (Map<String, Object> m : personList) {
			IndexLogo logo = new IndexLogo();
			logo.userId = m.get("userId") + "";
			logo.targetId = targetId;
			Constants.dbManager.addLogo(logo);
		}
	}
	
	/**
	 * Because it is built without a looper argument, the handler runs on the looper of the thread
	 * that first initialises this class.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String targetId = msg.obj.toString();
				View v = chatView.get(msg.arg1);
				if(v!=null){
					String url = ((BaseActivity) ctx).getGroupLogo(targetId);
					ImageView logo = (ImageView) v.findViewById(R.id.logo);
					ImageViewTool.getAsyncImageBg(url, logo, R.drawable.logo_default,true);
				}
				
				// The entry is cleared whether or not a view was registered, so each request id is
				// served once.
				handler.obtainMessage(2, msg.arg1, 0).sendToTarget();
			} else if (msg.what == 2) {
				chatView.remove(msg.arg1);
			}
		}

	};

	

	public static void response(final int requestId, final ResultObject result) {
		if (ReceiviType.LIST_GROUP_HEADER.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							String targetId = result.getDataMap().get("groupId").toString();
							String listjson = result.getDataMap().get("person").toString();
							List<Map<String, Object>> personList = new ArrayList<Map<String, Object>>();
							JSONArray array = new JSONArray(listjson);
							// For example, person ["a","b"] gives two maps, one with userId a and
							// one with userId b.
							for(int i = 0;i<array.length();i++){
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("userId", array.getString(i));
								personList.add(map);
							}
							// This message is sent before the database update, but this runnable
							// is itself running on the handler, so message 0 is handled only after
							// the rows below have been rewritten.
							handler.obtainMessage(0, requestId, 0, targetId)
									.sendToTarget();
							if(!ValidUtil.isNullOrEmpty(targetId)){
								Constants.dbManager.delLogoById(targetId);
								for (Map<String, Object> m : personList) {
									IndexLogo logo = new IndexLogo();
									logo.userId = m.get("userId") + "";
									logo.targetId = targetId;
									Constants.dbManager.addLogo(logo);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				handler.post(r);
			}
		}
	}
}
