/*
 * Asks the server for the current contact version and organisation-node version and compares them
 * with the values kept in shared preferences. getContactVerson registers this object with
 * BroadcastManager and sends an empty request. process parses the reply and hands it through
 * response to getVersion, which compares the versions on a new thread. When a version has risen,
 * the server values go only under the TOP keys and a ContactActivity context is shown a tips
 * layout. Otherwise all four stored versions are overwritten with the server's, and a node rise
 * also posts a message that sets UpdateServer.isNodeUpdate.
 */
package com.do1.minaim.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.activity.contact.ContactActivity;
import com.do1.minaim.activity.me.setting.UpdateServer;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.BroadcastManager;
import com.do1.minaim.session.BroadcastProcesser;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

/**
 * 检测版本是否有更新
 * 
 */
public class GetContactVersion implements BroadcastProcesser {
	private Context context;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object; getVersion's worker thread sends what 0 here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				UpdateServer.isNodeUpdate=true;
			}
		}
	};

	public GetContactVersion(Context context) {
		this.context = context;
	}

	/**
	 * 请求版本信息
	 */
	public void getContactVerson() {
		// Registered before the request is sent, so the processor is in place before any reply.
		BroadcastManager.regProcesser(this);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Constants.sessionManager.send(getCmdType(), BaseActivity.getCmdId(),"com.do1.minaim.db.GetContactVersion", dataMap);
	}

	/**
	 * 返回版本信息
	 */
	public void process(String result) {
		response(0, DefaultDataParser.getInstance().parseData(result));
	}

	@Override
	public String getCmdType() {
		return ReceiviType.GET_CONTACT_VERSION;
	}

	@Override
	public void processBackground(String result) {

	}

	/**
	 * 处理返回的版本数据
	 * 
	 * @param cmdid
	 * @param result
	 */
	public void response(int cmdid, ResultObject result) {
		getVersion(result);
	}

	/**
	 * 
	 * @param result
	 *            返回的版本信息
	 */
	public void getVersion(final ResultObject result) {
		new Thread() {
			public void run() {
				// The version is turned into text with +"", so a missing value becomes "null"
				// before the empty and numeric checks; the cast below still needs an Integer
				// object.
				if (result != null
						&& result.getDataMap() != null
						&& !ValidUtil.isNullOrEmpty(result.getDataMap().get("version")
								+ "") && ValidUtil.isNumeric(result.getDataMap().get("version") + "")) {
					int curVersion = (Integer) result.getDataMap().get("version");
					// Stored versions are kept as strings; an absent key counts as 0.
					int oldVerson = Integer.parseInt(Constants.sharedProxy.getString(ShareType.CONTACT_VERSON, "0"));
					
					// nodeChangeVersion is read with the same Integer cast but is not part of the
					// guard above.
					int curNodeVersion = (Integer) result.getDataMap().get("nodeChangeVersion");
					int oldNodeVerson = Integer.parseInt(Constants.sharedProxy.getString(ShareType.NODE_VERSON, "0"));
					
					// A stored node version of 0 skips this branch, so the first check after
					// nothing was stored falls through to the contact test. Example: stored 3,
					// server 5 enters here; stored 0, server 5 does not.
					if(curNodeVersion>oldNodeVerson&&oldNodeVerson>0 && !(context instanceof AuthActivity)){
						// Only the TOP keys change, so CONTACT_VERSON and NODE_VERSON keep their
						// old values and the gap stays visible until they are written elsewhere.
						Constants.sharedProxy.putString(ShareType.CONTACT_VERSON_TOP, curVersion+"");
						Constants.sharedProxy.putString(ShareType.NODE_VERSON_TOP, curNodeVersion+"");
						Constants.sharedProxy.commit();
						handler.sendEmptyMessage(0);
						if(context instanceof ContactActivity){
							((ContactActivity) context).showTipsLayout(curNodeVersion, oldNodeVerson);
						}
						
					}else if (curVersion>oldVerson && !(context instanceof AuthActivity)) {
						// Example: stored contact version 10, server 12, so showTipsLayout
						// receives (12, 10).
						Log.e("================联系人版本号有更新===============");
						Constants.sharedProxy.putString(ShareType.CONTACT_VERSON_TOP, curVersion+"");
						Constants.sharedProxy.putString(ShareType.NODE_VERSON_TOP, curNodeVersion+"");
						Constants.sharedProxy.commit();
						if(context instanceof ContactActivity){
							((ContactActivity) context).showTipsLayout(curVersion, oldVerson);
						}
					} else {
						// Reached when neither version rose or when the context is an
						// AuthActivity, so an AuthActivity always takes this path.
						Log.e("================联系人版本号相同================");
						//赋值为相同，避免本地跟服务端版本对不上
						Constants.sharedProxy.putString(ShareType.NODE_VERSON, curNodeVersion+"");
						Constants.sharedProxy.putString(ShareType.NODE_VERSON_TOP, curNodeVersion+"");
						Constants.sharedProxy.putString(ShareType.CONTACT_VERSON, curVersion+"");
						Constants.sharedProxy.putString(ShareType.CONTACT_VERSON_TOP, curVersion+"");
						Constants.sharedProxy.commit();
						if(context instanceof ContactActivity){
							((ContactActivity) context).showTipsLayout(curVersion, oldVerson);
						}
					}
				} else {
					Log.e("返回版本信息为空");
				}
			};
		}.start();
	}
}
