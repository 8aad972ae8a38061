package com.do1.minaim.activity.contact.util;

import android.content.Context;

import com.do1.minaim.activity.contact.ContactActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.db.GetUpdatePerson;
import com.do1.minaim.db.model.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 把版本更新的联系人存到本地数据库，并通知导入进度
 */
public class LocalUtil {
	/** 本次更新到的通讯录版本号 */
	public static String updateVer;
	private Context context;

	public LocalUtil(Context context) {
		this.context = context;
	}

	/**
	 * 逐个存入数据库，每存一个通知一次进度(arg1:已存数，arg2:总数，obj:联系人列表)
	 */
	public void addPerson2App(List<Map<String, Object>> mapList) {
		int total = mapList.size();
		for (int i = 0; i < total; i++) {
			Map<String, Object> map = mapList.get(i);
			Person p = GetUpdatePerson.toPerson(map);
			List<Person> one = new ArrayList<Person>();
			one.add(p);
			Constants.dbManager.addPersonList(one);
			if (context instanceof ContactActivity) {
				((ContactActivity) context).proHandler.obtainMessage(0, i + 1, total, mapList).sendToTarget();
			}
		}
	}
}
