/*
 * Lets the user set a secure password. The header's right button sends a password-change command,
 * with the entered text passed through getMd5PWD as newPwd and the current uservo.password as
 * oldPwd. On a successful reply the same hashed value is written back to uservo.password, so it
 * becomes the old password for the next change. A failed reply shows the server's description as a
 * toast.
 */
package com.do1.minaim.activity.safeLogin;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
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
 *
 *设置安全密码
 *
 */
public class SetSafePasswordActivity extends BaseActivity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_safe_password);

		context = this;
		aq = new AQuery(this);
		
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "",
				getString(R.string.set_input_safe_code_title), R.drawable.btn_contact_head2,
				"确定",null, this);
				
		initItems();
	}
	
	void initItems(){
		// Only the clear button is bound here; the header's images reach onClick through the
		// listener given to setHeadView.
		ListenerHelper.bindOnCLickListener(this,this, R.id.clear);
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		if(id == R.id.leftImage){
			nextActivity();
		}else if(id == R.id.clear){
			aq.id(R.id.editText).text("");
		}else if(id == R.id.rightImage){
			// An empty entry shows a hint instead of sending anything.
			if(ValidUtil.isNullOrEmpty(aq.id(R.id.editText).getText().toString())){
				ToastUtil.showShortMsg(context, getString(R.string.please_input_safe_code_hint));
			}else{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("newPwd",getMd5PWD(aq.id(R.id.editText).getText().toString()));
				map.put("oldPwd",uservo.password);
				send(ReceiviType.CHANGE_PWD_CMD, getCmdId(), BroadcastType.SetSafePassword, map);
			}
		}
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if(ReceiviType.CHANGE_PWD_CMD.equals(result.getCmdType())){
			if(result.isSuccess()){
				// Keeps the local copy in step with the server so the next change sends the right
				// oldPwd.
				uservo.password = getMd5PWD(aq.id(R.id.editText).getText().toString());
				nextActivity();
			}else{
				ToastUtil.showShortMsg(context, result.getDesc());
			}
		}
	}

	/**
	 * The back key, like the left header image, goes to nextActivity instead of the default
	 * behaviour and reports the key as handled.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			dealResult = true;
			nextActivity();
		} else {
			dealResult = super.onKeyDown(keyCode, event);
		}
		return dealResult;
	}
}
