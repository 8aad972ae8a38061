/*
 * Shows how many alumni-association contacts of the current user's organization are stored in the
 * local database, and on submit passes that whole list to addToLocal. onCreate builds the header,
 * binds the submit button and then calls initItems, which fills personList; the submit handler
 * reads that field, so initItems must run before a click. The handler turns message code 1 into a
 * success toast and code 2 into a failure toast.
 */
package com.do1.minaim.activity.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加校友会通讯录
 * 
 */
public class AddContact extends BaseActivity {
	private Context context;
	List<Map<String, Object>> personList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		this.context = this;
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "",
				"添加通讯录到本地", 0, "",null,  null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.btnSubmit);
		initItems();
	}

	void initItems() {
		// Replaces the empty initial list, so a submit with no stored members passes an empty
		// list; reading uservo.orgId needs uservo set by the base class first.
		personList = Constants.dbManager.queryOrgPerson(uservo.orgId);
		// 人数
		aq.id(R.id.personCount).text(Html
				.fromHtml("校友会通讯录人数：<font color='#FF0000'>"
						+ personList.size() + "</font>"));
		

	}

	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.btnSubmit) {// 提交
			addToLocal(personList, true);
		}

	}
	 Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ToastUtil.showLongMsg(context,"导入成功");
				} else if (msg.what == 2) {
					ToastUtil.showLongMsg(context,"导入失败");
				}
			}
		};
}
