/*
 * Fetches the server's user list and merges it into the phone's address book. synPersonToLocal
 * registers this object as a broadcast processor and sends a LIST_SYN_USER request. process parses
 * the reply and passes it through response to an AuthActivity context. jiexi turns a result's
 * record maps into ContactInfo objects on a new thread and hands them to spitList, which matches
 * them against existing local contacts by first mobile number, then adds the unmatched ones and
 * updates the matched ones.
 */
package com.do1.minaim.db;

import a_vcard.android.util.Log;

import android.content.Context;

import cn.com.do1.dqdp.android.common.ContactInfo;
import cn.com.do1.dqdp.android.common.ContactUtil;

import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.session.BroadcastManager;
import com.do1.minaim.session.BroadcastProcesser;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步联系人信息到本地手机
 */
public class SynPersonToLocal implements BroadcastProcesser {
	public Context context;
	public ContactUtil contactUtil;

	public SynPersonToLocal(Context context) {
		this.context = context;
		contactUtil = new ContactUtil(context);
	}

	public void synPersonToLocal() {
		// Registered before the request goes out, so this processor is already in place when the
		// reply arrives.
		BroadcastManager.regProcesser(this);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Constants.sessionManager.send(getCmdType(), BaseActivity.getCmdId(),
				"com.do1.minaim.db.SynPersonToLocal", dataMap);
	}

	@Override
	public void process(String message) {
		ResultObject resultObject = DefaultDataParser.getInstance().parseData(
				message);
		// The request code 0 is passed but response ignores it.
		response(0, resultObject);
	}

	@Override
	public String getCmdType() {
		return ReceiviType.LIST_SYN_USER;
	}

	@Override
	public void processBackground(String message) {
	}

	public void response(int request, ResultObject resultObject) {
		// Only an AuthActivity context receives the result; with any other context it is dropped.
		if (context instanceof AuthActivity) {
			((AuthActivity)context).dataSuccess(resultObject);
		}
	}

	public void jiexi(final int request, final ResultObject result) {
		// Runs off the calling thread because spitList reads and writes the device contacts;
		// result must carry a non-null list map.
		new Thread() {
			public void run() {
				List<Map<String, Object>> listOld = result.getListMap();

				List<ContactInfo> list = new ArrayList<ContactInfo>();

				for (int i = 0; i < listOld.size(); i++) {
					Map<String, Object> map = listOld.get(i);

					ContactInfo contactInfo = new ContactInfo(BaseActivity.DataParse.str(map.get("personName")));
					contactInfo.setDeptName(BaseActivity.DataParse.str(map.get("deptName")));
					contactInfo.setPosition(BaseActivity.DataParse.str(map.get("position")));
					contactInfo.setShortMobile(BaseActivity.DataParse.str(map.get("shortMobile")));
					
					// Each record gets exactly one phone entry and one email entry, even when
					// mobile or email is empty.
					List<ContactInfo.PhoneInfo> phoneList = new ArrayList<ContactInfo.PhoneInfo>();
					ContactInfo.PhoneInfo info = new ContactInfo.PhoneInfo();
					info.number = BaseActivity.DataParse.str(map.get("mobile"));
					phoneList.add(info);
					contactInfo.setPhoneList(phoneList);

					List<ContactInfo.EmailInfo> emailList = new ArrayList<ContactInfo.EmailInfo>();
					ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
					emailInfo.email = BaseActivity.DataParse.str(map.get("email"));
					emailList.add(emailInfo);
					contactInfo.setEmail(emailList);

					list.add(contactInfo);
				}

				spitList(list);
			}
		}.start();
	}

	public void spitList(List<ContactInfo> listNew) {
		List<ContactInfo> listOldAll = contactUtil.queryContactAll();

		List<ContactInfo> addList = new ArrayList<ContactInfo>();
		List<ContactInfo> updateList = new ArrayList<ContactInfo>();

		for (ContactInfo infoNew : listNew) {
			boolean isExit = false;
			for (ContactInfo infoOld : listOldAll) {
				// Local contacts with no phone entry are skipped, so they can never be matched.
				if (infoOld == null || infoOld.getPhoneList() == null || infoOld.getPhoneList().size() <= 0) {
					continue;
				}
				
				String newMobile = infoNew.getPhoneList().get(0).number;
				String oldMobile = infoOld.getPhoneList().get(0).number;

				// A record with an empty mobile never matches and always ends up in addList.
				if (ValidUtil.isNullOrEmpty(newMobile)
						|| ValidUtil.isNullOrEmpty(oldMobile))
					continue;

				// Spaces are removed before comparing, so "138 0013 8000" and "13800138000" match.
				if (newMobile.replace(" ", "").trim()
						.equals(oldMobile.replace(" ", "").trim())) {
					isExit = true;
					// Keeps the local contact's formatting of the number for the update.
					infoNew.getPhoneList().get(0).number = oldMobile;
					updateList.add(infoNew);
					// Stops at the first match, so each server record updates at most one local
					// contact.
					break;
				}
			}

			if (!isExit) {
				addList.add(infoNew);
			}
		}

		Log.e("SynPersonToLocal", "新增记录条数：" + addList.size() + "条");
		Log.e("SynPersonToLocal", "修改记录条数：" + updateList.size() + "条");

		// All additions are written before any updates.
		for (ContactInfo contactInfo : addList) {
			contactUtil.addLocalContact(contactInfo);
		}
		
		for (ContactInfo contactInfo : updateList) {
			contactUtil.updateAndAddContact(contactInfo);
		}
	}
}
