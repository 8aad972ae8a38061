/*
 * Builds the screen for starting a new together group. The current user is seeded into the member
 * list, the name and description are validated, and a CREATE_TOGETHER request is sent through the
 * session manager. The reply arrives in response, which closes the screen on success.
 */
package com.do1.minaim.activity.together;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.activity.together.base.BaseAddPerson;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

/**
 * 发起扎堆
 */
public class CreateTogetherActivity extends BaseAddPerson{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.together_create);
        context = this;
        aq = new AQuery(this);
        // Header has a back button on the left, the title, and a right button labelled 确定 with
        // this activity as its listener.
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "发起扎堆", R.drawable.btn_contact_head2, "确定", null, this);
		initItems();
		initPersons();
	}
	
	/**
	 * 初始化界面
	 */
	void initItems(){
		ListenerHelper.bindOnCLickListener(this, this, R.id.search_all_btn);
		personLayout = (LinearLayout)findViewById(R.id.personLayout);
		Map<String,Object> map = new HashMap<String,Object>();
		// The creator goes into personList here, so the creator is part of the members field built
		// from that list on submit.
		map.put(USER_ID, BaseActivity.uservo.userId);
		map.put(PERSON_NAME, BaseActivity.uservo.personName);
		map.put(MOBILE, BaseActivity.uservo.mobile);
		map.put(SHORT_MOBILE, BaseActivity.uservo.shortMobile);
		personList.add(map);

	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		// 全选
		if(v.getId() == R.id.search_all_btn){
			// 清空列表，重新获取所有人员
			refreshAllPersion();
		// 确定
		}else if(v.getId() == R.id.rightImage){
			if(valid()){
				// 等待框
				handler.sendEmptyMessage(2);
				Map<String,Object> dataMap = new HashMap<String,Object>();
				dataMap.put("togetherName", aq.id(R.id.nameEdit).getText().toString());
				dataMap.put("togetherNotice", aq.id(R.id.descEdit).getText().toString());
				// Join requests, auditing and user read permission are all fixed to 0, and this
				// screen gives no way to change them.
				dataMap.put("allowApply", 0);
				dataMap.put("needAudit", 0);
				dataMap.put("allowUserRead", 0);
				// The members come from the whole personList, including the current user added in
				// initItems.
				dataMap.put("members", Wechat.getChatIds(personList));
				Constants.sessionManager.send(ReceiviType.CREATE_TOGETHER, BaseActivity.getCmdId(),BroadcastType.TogetherIndex, dataMap);
			}
		}
	}
	
	
	@Override
	public boolean valid() {
		// The name is checked before the description, so only the first empty field is reported.
		// The method returns true only when both fields are non-empty.
		if(ValidUtil.isNullOrEmpty(aq.id(R.id.nameEdit).getText().toString())){
			ToastUtil.showShortMsg(context, "请输入扎堆名称");
		}else if(ValidUtil.isNullOrEmpty(aq.id(R.id.descEdit).getText().toString())){
			ToastUtil.showShortMsg(context, "请输入扎堆描述");
		}else{
			return true;
		}
		return false;
	}
	
	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		// Replies for other command types are left to the superclass.
		if(ReceiviType.CREATE_TOGETHER.equals(result.getCmdType())){
			if(result.isSuccess()){
				ToastUtil.showShortMsg(context, "发起扎堆成功");
				finish();
			}
			// This is sent whether or not the request succeeded, so on success it also runs after
			// finish.
			handler.sendEmptyMessage(3);
		}
	
		
	}
	
}
