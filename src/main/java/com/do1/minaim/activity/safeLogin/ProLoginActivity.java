package com.do1.minaim.activity.safeLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.mobileInternet.PassActivity;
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
 * 极简登录：手机号+短信验证码
 */
public class ProLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_login);
		getTAApplication().initApp();
		aq = new AQuery(this);
		ListenerHelper.bindOnCLickListener(this, this, R.id.getCode, R.id.loginBtn, R.id.registerBtn);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		String mobile = aq.id(R.id.mobileEdit).getText().toString();
		if (id == R.id.registerBtn) {
			startActivity(new Intent(this, PassActivity.class));
		} else if (ValidUtil.isNullOrEmpty(mobile)) {
			ToastUtil.showShortMsg(this, "手机不能为空");
		} else if (id == R.id.getCode) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("mobile", mobile);
			dataMap.put("sendWay", "0".equals(Constants.appType) ? "PINGGAO" : "2".equals(Constants.appType) ? "FINANCE" : "JXT");
			dataMap.put("appName", Constants.appName);
			send(ReceiviType.SEND_RANDKEY, getCmdId(), BroadcastType.ProLogin, dataMap);
		} else if (id == R.id.loginBtn) {
			request();
		}
	}

	@Override
	protected void request() {
		if (ValidUtil.isNullOrEmpty(aq.id(R.id.passwordEdit).getText().toString())) {
			ToastUtil.showShortMsg(this, "请输入验证码");
			return;
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("mobile", aq.id(R.id.mobileEdit).getText().toString());
		dataMap.put("randKey", aq.id(R.id.passwordEdit).getText().toString());
		dataMap.put("orgId", Constants.orgId);
		send(ReceiviType.MOBILE_LOGIN, getCmdId(), BroadcastType.ProLogin, dataMap);
	}

	@Override
	public void response(int requestId, ResultObject result) {
		if (ReceiviType.MOBILE_LOGIN.equals(result.getCmdType()) && result.isSuccess()) {
			saveUser(result);
			nextActivity();
			finish();
		} else if (!ValidUtil.isNullOrEmpty(result.getDesc())) {
			ToastUtil.showShortMsg(this, result.getDesc());
		}
	}
}
