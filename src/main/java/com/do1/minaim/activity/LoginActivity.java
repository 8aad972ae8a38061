/*
 * Runs a two-step phone login: the user enters a mobile number, requests an SMS code, then submits
 * that code to log in. The submit button's tag holds the step (0 asks for a code, 1 logs in), and
 * updateUI switches the single input field, icon, hint and buttons between number entry (9), code
 * entry (0) and waiting (1). Requests go out through send and replies arrive in response, which
 * stores the user and moves on. When the server reports several organizations, response instead
 * shows a picker whose buttons route back through onClick to log in again with the chosen orgId.
 * An SMS content observer, registered in onCreate and removed in onDestroy, can fill in the code
 * automatically.
 */
package com.do1.minaim.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import cn.com.do1.common.util.AssertUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogExit;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.safeLogin.SIMCardInfo;
import com.do1.minaim.activity.safeLogin.SetSafePasswordActivity;
import com.do1.minaim.activity.safeLogin.sms.SMSContentObserver;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.util.ViewUtil;
import com.do1.minaim.server.NetHelper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;
import com.do1.minaim.session.SessionManager;
import com.tencent.mm.algorithm.MD5;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/** 手机号码 */
	private String mobile, code;

	/** 某个用户可以属于多个机构的orgId对 */
	private Map<Integer, String> orgIdMap = new HashMap<Integer, String>();

	/**
	 * Current UI stage as last set by updateUI: 9 number entry, 0 code entry, 1 authenticating; it
	 * starts at 9.
	 */
	public int flag = 9;

	/**
	 * Both come from launch extras: isLoginOut shows the signed-out dialog and isAutoLogin chooses
	 * which wording it uses.
	 */
	private boolean isLoginOut, isAutoLogin;

	private Context context;

	/**
	 * 短信观察者
	 */
	private SMSContentObserver smsContentObserver;

	/**
	 * 定时器
	 */
	private TimeCount time;

	/** 自动设置短信验证码的handler */
	private Handler mHandler = new Handler() {
		// Posted by the SMS observer with the code text in msg.obj.
		public void handleMessage(Message msg) {
			String smsCode = (String) msg.obj;
			autoSetSmsCode(smsCode);
		}
	};

	/**
	 * 创建时调用
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		aq = new AQuery(this);
		getTAApplication().initApp();
		isLoginOut = getIntent().getBooleanExtra("isLoginOut", false);
		isAutoLogin = getIntent().getBooleanExtra("isAutoLogin", false);
		code = getIntent().getStringExtra("code");
		this.setHeadView(findViewById(R.id.headLayout), 0,
				"", Constants.appName, 0, "", null, null);
		setBtnBackGround(false);
		ListenerHelper.bindOnCLickListener(this, this,
						R.id.leftImage,
						R.id.submit,
						R.id.retry,
						R.id.other_login_layout,
						R.id.safe_login_layout,
						R.id.safeLoginLayout
						);

		// 手机号码初始化显示
		String number = new SIMCardInfo(this).getNativePhoneNumber();
		System.err.println("获取到手机电话号码：" + number);
		if (!ValidUtil.isNullOrEmpty(number)) {
			// 设置手机号码
			aq.id(R.id.mobile).text(number);
			// 设置清除按钮显示
			aq.id(R.id.clear).visible();
		}

		// 初始化手机号码layout是否显示
		initItems();
		// The observer gets mHandler, so a matching incoming SMS ends up in autoSetSmsCode; it
		// must be unregistered in onDestroy.
		smsContentObserver = new SMSContentObserver(this, mHandler);
		registerContentObservers();

		// For app type 1 the in-memory orgId is cleared too, so doLogin falls back to the stored
		// login_orgId, which the next lines blank out.
		if (Constants.appType.equals("1")) {
			Constants.orgId = "";
		}

		// 清空机构id
		Constants.sharedProxy.putString("login_orgId", "");
		Constants.sharedProxy.commit();
	}

	private void registerContentObservers() {
		Uri smsUri = Uri.parse("content://sms");
		getContentResolver().registerContentObserver(smsUri, true,
				smsContentObserver);
	}

	public void initItems() {

		// A 90 s countdown ticking every second; it is created here and started when code entry
		// begins or a resend is sent.
		time = new TimeCount(90000, 1000);

		if (isLoginOut) {

			// 显示被踢下线
			DialogExit exit = new DialogExit(this, R.style.dialog);

			String tip;
			if (isAutoLogin) {
				tip = "您的" + Constants.appName + "账号已在其他设备上登录，请注意账号安全。";
			} else {
				tip = "您的" + Constants.appName + "账号已于"
						+ DateUtil.getDatestr(null) + "在其他地方登录，请注意账号安全。";
			}
			// Code "3" overrides both signed-out wordings with an unregistered-number message.
			if ("3".equals(code)) {// 手机号码未注册提醒
				tip = "您的手机号码尚未在" + Constants.appName + "注册，请联系您企业的管理员联系开通。";
			}
			exit.setMsg(tip);

			exit.show();
		}

		// 显示安全登录入口，隐藏其他登录方式
		if ("1".equals(Constants.appType) || "3".equals(Constants.appType)) {
			aq.id(R.id.safeLoginLayout).visible();
			aq.id(R.id.otherLoginLayout).gone();
		}

		// 文字改变时间监听器
		aq.id(R.id.mobile).getEditText().addTextChangedListener(watcher);

		// 清除按钮事件处理器
		aq.id(R.id.clear).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aq.id(R.id.mobile).text("");
			}
		});
	}

	@Override
	public void onClick(View v) {

		int i = v.getId();
		if (i == R.id.leftImage) {
			backVoid();
		} else if (i == R.id.submit) {

			// The tag set by updateUI tells which step the button is in: 0 requests an SMS code, 1
			// submits the code.
			if ("0".equals("" + v.getTag())) {

				mobile = aq.id(R.id.mobile).getText().toString();

				// 判断是否为有效的手机号码
				if (!ValidUtil.isMoble(aq.id(R.id.mobile).getText().toString())) {

					ToastUtil.showShortMsg(context, "请输入正确的手机号码");
					return;
				}

				if (!NetHelper.IsHaveInternet(context)) {

					ToastUtil.showShortMsg(context, "您当前网络不可用");
					return;
				}
				// 切换到输入验证码状态
				updateUI(0);

				// 请求数据包装
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// sendWay depends on app type: types 0 and 2 each have their own value, and every
				// other type uses the third.
				dataMap.put("mobile", mobile);
				if ("0".equals(Constants.appType)) {
					dataMap.put("sendWay", "PINGGAO");
				} else if ("2".equals(Constants.appType)) {
					dataMap.put("sendWay", "FINANCE");
				} else {
					dataMap.put("sendWay", "JXT");
				}
				dataMap.put("appName", Constants.appName);
				// 发送命令
				send(ReceiviType.SEND_RANDKEY, getCmdId(), BroadcastType.Login,
						dataMap);

			} else if ("1".equals("" + v.getTag())) {

				doLogin();
			}
		} else if (i == R.id.retry) {

			// Restarts the countdown so resend is disabled again until it runs out; the resend
			// reuses the mobile captured on the first request.
			time.start();
			// 请求数据包装
			Map<String, Object> dataMap = new HashMap<String, Object>();
			String appName = "";
			// If encoding throws, appName stays empty and is sent that way.
			try {
				// 拿到appName
				appName = new String(Constants.appName.getBytes("UTF-8"),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			dataMap.put("mobile", mobile);
			if ("0".equals(Constants.appType)) {
				dataMap.put("sendWay", "PINGGAO");
			} else if ("2".equals(Constants.appType)) {
				dataMap.put("sendWay", "FINANCE");
			} else {
				dataMap.put("sendWay", "JXT");
			}

			dataMap.put("appName", appName);
			// 发送命令
			send(ReceiviType.SEND_RANDKEY, getCmdId(), BroadcastType.Login,
					dataMap);
		} else if (i == R.id.other_login_layout) {
			// 手机网银登录
			Intent intent = new Intent(context,
					com.do1.minaim.activity.mobileInternet.LoginActivity.class);
			startActivity(intent);
		} else if (i == R.id.safe_login_layout) {// 进入安全登陆
			Intent in = new Intent(ActivityNames.SafeLoginActivity);
			startActivity(in);
			// Finishing removes this screen from the back stack once the secure login screen is
			// opened.
			finish();
		} else if (i == R.id.safeLoginLayout) {
			Intent in = new Intent(ActivityNames.SafeLoginActivity);
			startActivity(in);
			finish();
		}

		// 选择对应orgId登录
		for (Integer key : orgIdMap.keySet()) {

			// Runs after every click; only a picker button whose id matches a key sets the chosen
			// orgId and retries the login.
			if (i == key) {

				Constants.orgId = orgIdMap.get(key);
				doLogin();
			}
		}
	}

	/**
	 * 登录
	 */
	public void doLogin() {

		// In code entry the same mobile field holds the SMS code, so its text is sent as randKey,
		// while the number comes from the mobile field captured earlier.
		String randKey = aq.id(R.id.mobile).getText().toString();
		// 判断是否为空
		if (ValidUtil.isNullOrEmpty(aq.id(R.id.mobile).getText().toString())) {
			// 弹出提示
			ToastUtil.showShortMsg(context, "请输入验证码");
			return;
		}

		// 隐藏键盘
		ViewUtil.hideKeyboard(this);

		// 切换到认证中状态
		updateUI(1);

		// 请求数据包装
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("mobile", mobile);
		dataMap.put("randKey", randKey);
		// An explicitly chosen orgId wins; otherwise the one saved by the last successful login is
		// used, which onCreate resets to empty.
		dataMap.put("orgId", AssertUtil.isEmpty(Constants.orgId) ? Constants.sharedProxy
				.getString("login_orgId", "")
				: Constants.orgId);
		// 发送命令
		this.send(ReceiviType.MOBILE_LOGIN, getCmdId(), BroadcastType.Login,
				dataMap);
	}

	public void updateUI(int flag) {

		// Stage 9 returns to number entry: it stops the countdown, hides resend and resets the
		// field, icon and hint.
		if (9 == flag) {

			this.flag = flag;

			// 取消定时器
			time.cancel();

			// 设置顶部按钮背景
			setBtnBackGround(false);

			// 设置重发按钮样式
			aq.id(R.id.retry).invisible();
			aq.id(R.id.retry).clickable(false);

			// 设置主按钮样式
			aq.id(R.id.submit).tag(0).clickable(true)
					.text("获取验证码");

			// 设置手机号码，清空
			aq.id(R.id.mobile).text("");
			aq.id(R.id.mobile_).image(R.drawable.login_mobile_icon);

			aq.id(R.id.submit).background(R.drawable.btn_submit);
			aq.id(R.id.mobile).getEditText().setHint("请输入您的手机号码");

			// 隐藏进度
			aq.id(R.id.proLayout).gone();
			aq.id(R.id.sms_valide_tips).gone();

		} else if (flag == 0) {

			// Stage 0 is code entry: the field is cleared and re-hinted, the tips line shows the
			// number, and the countdown starts, which keeps resend unclickable until it finishes.
			this.flag = flag;

			// 设置顶部按钮背景
			setBtnBackGround(true);

			// 设置重发按钮样式
			aq.id(R.id.leftImage).visible();
			aq.id(R.id.retry).visible();
			aq.id(R.id.retry).clickable(false);

			// 设置主按钮样式
			aq.id(R.id.submit).tag(1).text("立即认证")
					.clickable(true);

			// 设置密码，清空
			aq.id(R.id.mobile).text("");
			aq.id(R.id.mobile_).image(R.drawable.login_pass_icon);

			aq.id(R.id.submit).background(R.drawable.btn_submit);
			aq.id(R.id.mobile).getEditText().setHint("请输入验证码");

			// 显示提示语
			String sms_valide_tips = "我们已经发送了短信<font color='#FF5300'>验证码</font>到您的手机："
					+ mobile;
			aq.id(R.id.sms_valide_tips).visible();
			aq.id(R.id.sms_valide_tips).text(Html.fromHtml(sms_valide_tips));
			// 隐藏进度
			aq.id(R.id.proLayout).gone();

			// 开启计时器
			time.start();

		} else if (1 == flag) {

			// Stage 1 only locks the submit button and shows progress; the field contents stay as
			// they are for the reply handler.
			this.flag = flag;

			// 设置主按钮样式
			aq.id(R.id.submit).clickable(false).text("正在进行认证");

			// 设置密码图片
			aq.id(R.id.mobile_).image(R.drawable.login_pass_icon);

			aq.id(R.id.submit).background(R.drawable.btn_unuse);

			// 显示进度
			aq.id(R.id.proLayout).visible();

		}
	}

	/**
	 * 网络请求回调
	 * */
	@Override
	public void response(int request, ResultObject result) {

		// 解析命令字
		String cmdType = result.getCmdType();

		// 登录响应
		if (ReceiviType.MOBILE_LOGIN.equals(cmdType)) {

			if (result.isSuccess()) {

				// saveUser runs first because the default-password check below reads uservo.
				saveUser(result);
				// 可以重新切换用户登录
				SessionManager.canRelogin = true;
				Constants.sharedProxy.putBoolean(ShareType.lastStatus, true);
				// 存入手机号码
				Constants.sharedProxy.putString("login_mobile", mobile);
				// 存入机构id
				Constants.sharedProxy.putString("login_orgId",
						((JSONObject) result.getDataMap().get("user"))
								.optString("orgId"));
				Constants.sharedProxy.commit();

				// 默认密码的MD5
				String md5Str;
				if (MD5.getMD5("88888888") == null) {
					md5Str = "";
				} else {
					md5Str = MD5.getMD5("88888888");
				}

				// 登录后密码还是默认密码时，进入设置安全密码页面
				if (md5Str.equals(uservo.password)
						&& !"1".equals(Constants.sharedProxy.getString(
								ShareType.IS_LOGIN_FIRST, "0"))) {
					// The secure-password screen opens only when the stored password equals the
					// default's MD5 and IS_LOGIN_FIRST is not "1"; if MD5 returns null, the
					// comparison uses an empty string.
					Intent intent = new Intent(context,
							SetSafePasswordActivity.class);
					startActivity(intent);
					finish();
				} else {
					nextActivity();
				}
			} else {
				
				// Every failed login turns off re-login in the session manager; failure codes
				// other than 10 fall back to code entry, which clears the field and restarts the
				// countdown.
				SessionManager.canRelogin = false;

				// 有多个组织
				if (result.getCode() == 10) {

					// 拿到对应的布局
					final ButtonDialog orgDialog = new ButtonDialog(this,
							R.style.dialog);
					// Code 10 means the number belongs to several organizations; each entry gets a
					// button whose listener is this activity's onClick.
					orgDialog.show();

					// 机构列表
					JSONArray jsonArray = (JSONArray) result.getDataMap().get(
							"users");

					// 遍历
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject json;
						try {
							json = jsonArray.getJSONObject(i);

							orgIdMap.put(21111001 + i,
									json.optString("orgId"));

							orgDialog.addSubmitButton(
									21111001 + i,
									json.optString("orgName"), this);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// 取消
					orgDialog.addCancelButton(21111000, "取消",
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									orgDialog.dismiss();

									// Cancel re-enables submit and restores its background without
									// leaving stage 1.
									aq.id(R.id.submit).clickable(true);
									aq.id(R.id.submit).background(
											R.drawable.btn_submit);
								}
							});

					orgDialog.setCanceledOnTouchOutside(false);
					orgDialog.setPosition(Gravity.BOTTOM);
					orgDialog.setFullWidth();

				} else {
					// 重绘UI
					updateUI(0);
				}
			}
		}
	}

	/**
	 * autoSetSmsCode 自动设置短信验证码
	 */
	public void autoSetSmsCode(String smsCode) {

		// Fills the field only while the button shows the code-entry label, which is stage 0;
		// during number entry or authentication the SMS code is ignored.
		if ("立即认证".equals(aq.id(R.id.submit).getButton().getText().toString())) {
			aq.id(R.id.mobile).getEditText().setText(smsCode);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		getContentResolver().unregisterContentObserver(smsContentObserver);
	}

	public void setBtnBackGround(boolean isShowBack) {

		// 返回键始终可见
		aq.id(R.id.leftImage).visible();
		// App type 1 always shows the back background; other types show it only when asked and
		// otherwise clear it with 0.
		if ("1".equals(Constants.appType)) {

			aq.id(R.id.leftImage).background(R.drawable.btn_back);

		} else {

			aq.id(R.id.leftImage).background(
					isShowBack ? R.drawable.btn_back : 0);
		}
	}

	/**
	 * 返回按钮处理
	 * */
	public void backVoid() {

		if ("1".equals(Constants.appType)) {

			// For app type 1, back from number entry returns to LoginIndexActivity, reusing an
			// existing instance via CLEAR_TOP; from any later stage it resets to number entry
			// instead.
			if ("获取验证码".equals(aq.id(R.id.submit).getText()
					.toString())) {
				Intent intent = new Intent(this, LoginIndexActivity.class);

				/** 设置Activity不存在就创建,存在就重构 */
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {

				updateUI(9);
			}

		} else {

			updateUI(9);
		}
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {

			// When the countdown ends, the button becomes a clickable resend.
			aq.id(R.id.retry).text("重发");
			aq.id(R.id.retry).clickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			aq.id(R.id.retry).clickable(false);
			// Shows whole seconds left; for example, 89500 ms displays 89.
			aq.id(R.id.retry).text((millisUntilFinished / 1000) + "");
		}
	}
}
