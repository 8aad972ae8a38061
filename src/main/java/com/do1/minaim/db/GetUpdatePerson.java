/*
 * Fetches the contacts that changed after a given version and writes them to the local database.
 * responseNewContact registers this object and sends a LIST_INCREAM_USER request carrying oldv as
 * "version". process parses the reply, and response hands the "persons" list and the reply's
 * version to ContactActivity.dataSuccess, or shows the error text as a toast. addPerson2App
 * converts each map with toPerson and saves the list on a new thread. It then stores the new
 * CONTACT_VERSON and asks ContactActivity to check versions again.
 */
package com.do1.minaim.db;

import android.content.Context;

import cn.com.do1.dqdp.android.common.ContactUtil;

import com.do1.minaim.activity.contact.ContactActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.db.model.Person;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastManager;
import com.do1.minaim.session.BroadcastProcesser;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 获取版本更新的联系人
 * 
 */
public class GetUpdatePerson implements BroadcastProcesser {
	private Context context;
	private int oldv;
	private int newv;
	public ContactUtil contactUtil;

	public GetUpdatePerson(Context context, int oldv, int newv) {
		this.context = context;
		this.oldv = oldv;
		this.newv = newv;
		// A ContactUtil is built for each instance from the same context.
		this.contactUtil = new ContactUtil(context);
	}

	/**
	 * 获取旧版本之后更新的联系人
	 */
	public void responseNewContact() {
		BroadcastManager.regProcesser(this);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("version", oldv);
		Constants.sessionManager.send(getCmdType(), BaseActivity.getCmdId(), "com.do1.minaim.db.GetContactVersion", dataMap);
	}

	/**
	 * 返回更新的联系人信息
	 */
	public void process(String result) {
		response(0, DefaultDataParser.getInstance().parseData(result));
	}

	@Override
	public String getCmdType() {
		return ReceiviType.LIST_INCREAM_USER;
	}

	@Override
	public void processBackground(String result) {

	}

	/*
	 * cmdid 请求命令标记 result 返回结果
	 */
	public void response(int cmdid, final ResultObject result) {
		// result is dereferenced at once, so the parser must return a non-null object.
		if (result.isSuccess() == true) {
			Map<String, Object> resultMap = result.getDataMap();
			// "persons" must be present as a JSONArray for this cast.
			List<Map<String, Object>> resultList = JsonUtil.jsonArray2List((JSONArray)resultMap.get("persons"));
																			
			// A missing version becomes the text "null", and that text is passed on as the current
			// version.
			String currVer = resultMap.get("version") + "";
			if (context instanceof ContactActivity) {
				((ContactActivity) context).dataSuccess(resultList, currVer);
			}
		} else {
			if (context instanceof ContactActivity) {
				((ContactActivity) context).handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showLongMsg(context, result.getDesc());
					}
				});
			}
		}

	}

	/** 服务器返回的联系人转为Person */
	public static Person toPerson(Map<String, Object> map) {
		// Each field is built with +"", so a missing key becomes the text "null". Server keys
		// shortMobile, deptName and position map to shortNo, departName and postName, and isGroup
		// is always "0".
		Person p = new Person();
		p.userId = map.get("userId") + "";
		p.nodeId = map.get("nodeId") + "";
		p.personName = map.get("personName") + "";
		p.mobile = map.get("mobile") + "";
		p.shortNo = map.get("shortMobile") + "";
		p.pinyin = map.get("pinyin") + "";
		p.star = map.get("star") + "";
		p.departName = map.get("deptName") + "";
		p.orgId = map.get("orgId") + "";
		p.postName = map.get("position") + "";
		p.isGroup = "0";
		p.status = map.get("status") + "";
		return p;
	}

	/**
	 * 把联系人存到数据库,并保存新的版本号
	 * 
	 * @param mapList
	 *            联系人列表
	 * @param currVer
	 *            当前版本号
	 */
	public void addPerson2App(final List<Map<String, Object>> mapList,
			final String currVer) {
		new Thread() {
			public void run() {
				List<Person> personlist = new ArrayList<Person>();
				// mapList must be non-null; an empty list still advances the stored version.
				for (Map<String, Object> map : mapList) {
					personlist.add(toPerson(map));
				}

				Log.e("版本联系人数据更新到客户端数据库");
				Constants.dbManager.addPersonList(personlist);
				// The version is saved after the persons are written, so checkVersion compares
				// against the new value.
				Constants.sharedProxy.putString(ShareType.CONTACT_VERSON,  currVer);
				Constants.sharedProxy.commit();
				// 重新检查版本号
				if (context instanceof ContactActivity) {
					((ContactActivity) context).checkVersion();
				}
			}
		}.start();
	}
}
