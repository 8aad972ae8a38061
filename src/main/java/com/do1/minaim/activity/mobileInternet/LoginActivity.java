/*
 * Login screen for a mobile-internet pass account. onCreate builds the header, fills in the phone
 * number read from the SIM and registers an observer on the SMS provider. That observer posts
 * codes from arriving messages through mHandler into the password field. Submitting sends the
 * number, an MD5 of the password and orgId as a GMCC_GZ_LOGIN command. response then either saves
 * the user and moves on, or restores the button and shows an error; onDestroy unregisters the
 * observer.
 */
package com.do1.minaim.activity.mobileInternet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.safeLogin.SIMCardInfo;
import com.do1.minaim.activity.safeLogin.sms.SMSContentObserver;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.TAAppManager;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	private Context context;
	
	private SMSContentObserver smsContentObserver;
	
	/**
	 * Created as a field of the activity, so it runs on the UI thread. msg.obj must be the code as
	 * a String.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String smsCode = (String) msg.obj;
			autoSetSmsCode(smsCode);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_login);
		init();
		
		// The observer must exist before registration, because it is the object registered;
		// mHandler lets it update the field on the UI thread.
		smsContentObserver = new SMSContentObserver(this,mHandler);
		registerContentObservers();
	}
	
	// 监听短信，收到后自动填入密码框
	private void registerContentObservers() {
		Uri smsUri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(smsUri, true,
				smsContentObserver);
	}
	
	private void init() {
		context = this;
		getTAApplication().initApp();
		aq=new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.back, "", "互联网通行证", 
				R.drawable.btn_contact_head2, "注册", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.leftImage,R.id.rightImage,
				R.id.other_login_submit,R.id.mobile_verify_login_layout,R.id.use_safe_login_layout);
		
		// The number can be null or empty, in which case the field keeps its layout default.
		String number = new SIMCardInfo(LoginActivity.this).getNativePhoneNumber();
		System.err.println("获取到手机电话号码："+number);
		if (!ValidUtil.isNullOrEmpty(number)) {
			aq.id(R.id.mobile_number_edit).text(number);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.leftImage) {
			finish();
		} else if (id == R.id.rightImage) {
			Intent intent = new Intent(context,PassActivity.class);
			startActivity(intent);
		} else if (id == R.id.other_login_submit) {
			// The phone number is checked before the password, so each tap shows at most one
			// toast.
			if (TextUtils.isEmpty(aq.id(R.id.mobile_number_edit).getText())){
				Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(aq.id(R.id.mobile_pwd_edit).getText())) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The button is disabled and relabelled so a second tap cannot resend while
				// waiting. Only a failed response turns it back on.
				aq.id(R.id.other_login_submit).clickable(false);
				aq.id(R.id.other_login_submit).text("正在登录");
				aq.id(R.id.other_login_submit).background(R.drawable.btn_unuse);
				request();
			}
		} else if (id == R.id.mobile_verify_login_layout) {
			// Both alternative logins replace this screen, so back does not return here.
			Intent i = new Intent(context, com.do1.minaim.activity.LoginActivity.class);
			startActivity(i);
			finish();
		} else if (id == R.id.use_safe_login_layout) {
			Intent in = new Intent(ActivityNames.SafeLoginActivity);
			startActivity(in);
			finish();
		}
	}

	@Override
	public void request() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("userName", aq.id(R.id.mobile_number_edit).getText().toString());
		// Only the MD5 of the password is sent, and getCmdId supplies the request id.
		dataMap.put("password", getMd5PWD(aq.id(R.id.mobile_pwd_edit).getText().toString()));
		dataMap.put("orgId",Constants.orgId);
		send(ReceiviType.GMCC_GZ_LOGIN, getCmdId(), BroadcastType.Login, dataMap);
	}

	@Override
	public void response(int requestId,ResultObject result) {
		// Responses of any other command type are ignored.
		if (ReceiviType.GMCC_GZ_LOGIN.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				saveUser(result);
				nextActivity();
				// After a successful login, the other LoginActivity class is closed too. The
				// number is stored under login_mobile, and commit writes it.
				TAAppManager.getAppManager().finishActivity(com.do1.minaim.activity.LoginActivity.class);
				Constants.sharedProxy.putString("login_mobile", aq.id(R.id.mobile_number_edit).getText().toString());
				Constants.sharedProxy.commit();
			} else {
				aq.id(R.id.other_login_submit).clickable(true);
				aq.id(R.id.other_login_submit).text("登录");
				aq.id(R.id.other_login_submit).background(R.drawable.btn_submit);
				// Only codes 1 and 3 show a message; any other failure just restores the button.
				if (result.getCode() == 1) {
					Toast.makeText(context, "用户没有在移动通行证注册", Toast.LENGTH_SHORT).show();
				} else if (result.getCode() == 3) {
					Toast.makeText(context, "用户未在"+Constants.appName+"注册", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	public void autoSetSmsCode(String smsCode) {
		aq.id(R.id.mobile_pwd_edit).getEditText().setText(smsCode);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the SMS provider from calling into a destroyed activity.
		getContentResolver().unregisterContentObserver(smsContentObserver);
		
	}
}
