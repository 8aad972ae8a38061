/*
 * Logs a user in with a mobile number and password. The number field is prefilled from the device
 * when one is found, and each field shows its clear button while it has text. Once both fields are
 * filled and the session is connected, a login command is sent. The reply arrives in response: on
 * success the mobile number and organization id are saved to shared preferences and the user moves
 * on. When the account belongs to several organizations, a bottom dialog lists them, and picking
 * one resends the request through onClick, because each dialog button uses this activity as its
 * listener.
 */
package com.do1.minaim.activity.safeLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.com.do1.common.util.AssertUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.LoginIndexActivity;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.TAAppManager;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 主要功能：手机号密码登录页面
 * 
 *
 */
public class SafeLoginActivity extends BaseActivity {

	/** 公共上下文 */
	private Context context;
	/**
	 * Maps the view id given to each organization button in the selection dialog to that
	 * organization's id; onClick looks up clicked ids here.
	 */
	private Map<Integer, String> orgIdMap = new HashMap<Integer, String>();

	/** 选择单位dialog */
	public ButtonDialog orgDialog;

	/** 手机号输入监听：有内容时显示清除按钮 */
	private TextWatcher watcher = new ClearWatcher(R.id.clear);
	/** 密码输入监听：有内容时显示清除按钮 */
	private TextWatcher watcherPass = new ClearWatcher(R.id.clearPass);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_login);

		init();
		// Clearing the saved organization id means request sends an empty orgId unless
		// Constants.orgId is already set or an organization is chosen from the dialog.
		Constants.sharedProxy.putString("login_orgId", "");
		Constants.sharedProxy.commit();
	}

	/***
	 * 初始化
	 */
	private void init() {
		this.context = this;
		getTAApplication().initApp();
		aq = new AQuery(this);
		// 设置头
		setHeadView(findViewById(R.id.headLayout), 0, "",
				Constants.appName, 0, "", null, null);

		// The header images, the submit button and the three alternative login entries all route
		// to onClick below.
		ListenerHelper.bindOnCLickListener(this, this, R.id.leftImage,
				R.id.rightImage, R.id.other_login_submit,
				R.id.mobile_verify_login_layout, R.id.use_mobile_login_layout,
				R.id.mobileLoginLayout);

		SIMCardInfo siminfo = new SIMCardInfo(SafeLoginActivity.this);
		String phoneNum = siminfo.getNativePhoneNumber();
		System.err.println("获取到手机电话号码：" + phoneNum);
		// Only a non-empty number prefills the field; the clear button is shown directly because
		// the watcher is attached afterwards and does not see this text.
		if (!ValidUtil.isNullOrEmpty(phoneNum)) {
			aq.id(R.id.mobile_number_edit).text(phoneNum);
			aq.id(R.id.clear).visible();
		}
		aq.id(R.id.mobile_number_edit).getEditText()
				.addTextChangedListener(watcher);
		aq.id(R.id.clear).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.mobile_number_edit).text("");
			}
		});

		aq.id(R.id.mobile_pwd_edit).getEditText()
				.addTextChangedListener(watcherPass);
		aq.id(R.id.clearPass).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.mobile_pwd_edit).text("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.leftImage) {
			Intent in = new Intent(this, LoginIndexActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
		} else if (id == R.id.other_login_submit) {
			if (TextUtils.isEmpty(aq.id(R.id.mobile_number_edit).getText())) {
				Toast.makeText(this, "手机不能为空", 0).show();
			} else if (TextUtils.isEmpty(aq.id(R.id.mobile_pwd_edit).getText())) {
				Toast.makeText(this, "密码不能为空", 0).show();
			} else {
				// Checks run in order: empty number, then empty password, then session connection;
				// the request is sent only when all three pass.
				if (!Constants.sessionManager.isConnect()) {
					ToastUtil.showLongMsg(this, "服务器连接失败");
				} else {
					request();
					// The submit button is disabled and relabelled while waiting; a failed reply
					// other than code 10, or the dialog's cancel button, restores it.
					aq.id(R.id.other_login_submit).clickable(false);
					aq.id(R.id.other_login_submit).text("正在登录");
					aq.id(R.id.other_login_submit).background(
							R.drawable.btn_unuse);
				}
			}
		} else if (id == R.id.mobile_verify_login_layout) {
			Intent login = new Intent(context, LoginActivity.class);
			startActivity(login);
			this.finish();
		} else if (id == R.id.mobileLoginLayout) {
			Intent login = new Intent(context, LoginActivity.class);
			startActivity(login);
			this.finish();
		} else if (id == R.id.use_mobile_login_layout) {
			Intent in = new Intent(context,
					com.do1.minaim.activity.mobileInternet.LoginActivity.class);
			startActivity(in);
			this.finish();
		}

		// Runs for every click after the branches above, and only ids registered by orgDialog
		// match; for example, choosing the second listed organization (id 21111002) sets its orgId
		// and resends the login.
		for (Integer key : orgIdMap.keySet()) {
			if (id == key) {
				Constants.orgId = orgIdMap.get(key);
				request();
				if (orgDialog != null && orgDialog.isShowing()) {
					orgDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void request() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("mobile", aq.id(R.id.mobile_number_edit).getText()
				.toString());
		dataMap.put("pwd",
				getMd5PWD(aq.id(R.id.mobile_pwd_edit).getText().toString()));
		// A non-empty Constants.orgId wins; otherwise the saved login_orgId is sent, which
		// onCreate reset to an empty string.
		dataMap.put(
				"orgId",
				AssertUtil.isEmpty(Constants.orgId) ? Constants.sharedProxy
						.getString("login_orgId", "") : Constants.orgId);
		send(ReceiviType.MOBILE_PWD_LOGIN_CMD, getCmdId(), BroadcastType.Login,
				dataMap);
	}

	@Override
	public void response(int requestId, ResultObject result) {
		// Three command types are handled alike, so replies to the other password-login command
		// and to relogin also complete this screen.
		if (ReceiviType.MOBILE_PWD_LOGIN_CMD.equals(result.getCmdType())
				|| ReceiviType.NMXXT_MOBILE_PWD_LOGIN_CMD.equals(result
						.getCmdType())
				|| ReceiviType.NMXXT_RELOGIN.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				Constants.sharedProxy.putString("login_mobile", aq.id(
						R.id.mobile_number_edit).getText().toString());
				Constants.sharedProxy.commit();
				saveUser(result);// 保存用户
				nextActivity();
				// Also closes any open LoginActivity through the app manager.
				TAAppManager.getAppManager().finishActivity(LoginActivity.class);

				Constants.sharedProxy.putString("login_mobile", aq.id(
						R.id.mobile_number_edit).getText().toString());
				// The organization id remembered for later requests comes from the reply's user
				// object; optString yields an empty string when the key is absent.
				Constants.sharedProxy.putString("login_orgId",
						((JSONObject)result.getDataMap().get("user")).optString("orgId"));
				Constants.sharedProxy.commit();
			} else {
				// 10：账号属于多个单位，需选择单位
				if (result.getCode() == 10) {
					// Code 10 means the account belongs to several organizations; the submit
					// button stays disabled while the user chooses.
					orgDialog(result.getDataMap());
				} else {
					aq.id(R.id.other_login_submit).clickable(true);
					aq.id(R.id.other_login_submit).text("登录");
					aq.id(R.id.other_login_submit).background(
							R.drawable.btn_submit);
				}
			}
		}
	}

	/** 按输入框是否为空显示或隐藏对应的清除按钮 */
	private class ClearWatcher implements TextWatcher {
		private int clearId;

		ClearWatcher(int clearId) {
			this.clearId = clearId;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Shows the button for any non-empty text, and hides it while keeping its space when the
		 * field becomes empty.
		 */
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				aq.id(clearId).visible();
			} else {
				aq.id(clearId).invisible();
			}
		}
	}

	/**
	 * Builds and shows the organization picker from the reply's users array. Entry i gets button
	 * id 21111001 plus i, so the first is 21111001 and the third 21111003. An entry that fails to
	 * parse is skipped after its stack trace is printed.
	 */
	public void orgDialog(Map<String, Object> map) {
		orgDialog = new ButtonDialog(this, R.style.dialog);
		orgDialog.show();
		JSONArray jsonArray = (JSONArray) map.get("users");

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject json = jsonArray.getJSONObject(i);

				orgIdMap.put(21111001 + i, json.optString("orgId"));

				orgDialog.addSubmitButton(21111001 + i,
						json.optString("orgName"), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Cancel only closes the dialog and restores the submit button; no request is sent.
		orgDialog.addCancelButton(21111000, "取消", new OnClickListener() {
			@Override
			public void onClick(View view) {
				orgDialog.dismiss();
				aq.id(R.id.other_login_submit).clickable(true);
				aq.id(R.id.other_login_submit).text("登录");
				aq.id(R.id.other_login_submit)
						.background(R.drawable.btn_submit);
			}
		});
		// Ignoring outside taps keeps the dialog from closing while the submit button is still
		// disabled.
		orgDialog.setCanceledOnTouchOutside(false);
		orgDialog.setPosition(Gravity.BOTTOM);
		orgDialog.setFullWidth();
	}

}
