/*
 * An activity that edits one field of the signed-in user's profile, or changes the security
 * password, chosen by the "key" intent extra. onCreate reads the original value and shows either
 * the single-line, multi-line signature or password layout. The confirm button compares the edited
 * text with the original, collects changes in paramMap and either sends a modify or
 * change-password command or just returns the value to the caller. Server replies come through
 * processBackground into response, which on success copies the saved value onto uservo by
 * reflection and finishes with a result intent.
 */
package com.do1.minaim.activity.me.personal;

import a_vcard.android.text.TextUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastProcesser;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class PersonalItemActivity extends BaseActivity implements BroadcastProcesser {
	/**
	 * value keeps the text passed in at launch and is never reassigned, so finish and the confirm
	 * button always compare against it.
	 */
	String value, title, key;
	TextView normalText, signText,tipText;
	/**
	 * Request body for the profile-modify command; holds personId plus at most the edited key,
	 * whose value is a "0"/"1" code for sex and the typed text otherwise.
	 */
	Map<String, Object> paramMap = new HashMap<String, Object>();
	Context context;
	ButtonDialog sexDialog;
	/**
	 * Ids for the sex dialog buttons; onClick tells them apart from layout view ids by these
	 * values.
	 */
	private static final int ID_MAN = 9100001;
	private static final int ID_WOMAN = 9100002;
	private static final int ID_CANCEL = 9100003;
	/**
	 * When false, confirming never sends a command and only hands the edited value back through
	 * finish.
	 */
	Boolean directSave;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_position);
		context = this;
		aq = new AQuery(this);
		key = getIntent().getStringExtra("key");
		title = getIntent().getStringExtra("title");
		value = getIntent().getStringExtra("value");
		// Defaults to true when the caller passes no flag.
		directSave = getIntent().getBooleanExtra("directSave", true);
		normalText = (TextView) findViewById(R.id.editText);
		signText = (TextView) findViewById(R.id.editText2);
		tipText = (TextView) findViewById(R.id.textView);
		paramMap.put("personId", uservo.personId);
		setHeadView(findViewById(R.id.id_include), R.drawable.btn_back, "", title, R.drawable.btn_contact_head2, "确定", this, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.rightImage, R.id.leftImage,R.id.imageView,R.id.imageView2,R.id.imageView3,R.id.imageView4,R.id.imageView5);
		if("edit_pwd".equals(key)){
			tipText.setText("初始密码为88888888，请在第一次登录后尽快修改；安全密码可以用于登录或查看机密信息");
			findViewById(R.id.layout_new_pwd).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_old_pwd).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_new_pwd_sure).setVisibility(View.VISIBLE);
			aq.id(R.id.password_tips).visible();
		}else {
			tipText.setText("如果您要更新您的资料，请一次性更新完后提交管理员审核，您的同事方能及时更新您的信息");
		}
		setValue();
		if ("sex".equals(key)) {
			// Non-focusable so a tap opens the sex dialog instead of the keyboard; the dialog's
			// choice sets the text.
			normalText.setFocusable(false);
			normalText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSexTip();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageView) {
			// Both clear buttons empty the visible field through setValue, which for edit_pwd only
			// toggles layouts.
			cancelOpt();
		} else if (id == R.id.imageView2) {
			cancelOpt();
		}else if (id == R.id.imageView3) {
			if(TextUtils.isEmpty(aq.id(R.id.newPwd).getText())){
				Toast.makeText(context, "没有需要删除的",Toast.LENGTH_SHORT).show();
			}else{				
				aq.id(R.id.newPwd).text("");
			}
		}else if (id == R.id.imageView4) {
			if(TextUtils.isEmpty(aq.id(R.id.oldPwd).getText())){
				Toast.makeText(context, "没有需要删除的",Toast.LENGTH_SHORT).show();
			}else{				
				aq.id(R.id.oldPwd).text("");
			}
		}else if (id == R.id.imageView5) {
			if(TextUtils.isEmpty(aq.id(R.id.newPwdSure).getText())){
				Toast.makeText(context, "没有需要删除的",Toast.LENGTH_SHORT).show();
			}else{				
				aq.id(R.id.newPwdSure).text("");
			}
		}else if (id == ID_MAN) {
			// The displayed text is the label while paramMap gets the code, so the value returned
			// or saved for sex is "0" or "1".
			setValue("男"); 
			paramMap.put(key, "0");
			sexDialog.dismiss();
		} else if (id == ID_WOMAN) {
			setValue("女"); 
			paramMap.put(key, "1");
			sexDialog.dismiss();
		} else if (id == ID_CANCEL) {
			sexDialog.dismiss();
		} else if (id == R.id.rightImage) {
			// Unchanged text closes through super.finish, skipping the result intent.
			if (!value.equals(getValue().toString())) {
				// Sex is skipped because its code was already stored by the dialog; copying the
				// label would overwrite it.
				if(!"sex".equals(key))
					paramMap.put(key, getValue());
				// The else branches below bind to this outer if: password changes when directSave
				// holds, otherwise a plain finish that returns the value.
				if (directSave && !"edit_pwd".equals(key))
					if("sex".equals(key)&&ValidUtil.isNullOrEmpty(getValue()+""))
						ToastUtil.showShortMsg(context, "请选择性别");
					else											
						send(ReceiviType.CONTACT_SELF_MODIFY, getCmdId(), BroadcastType.personItem, paramMap);
				else if(directSave && "edit_pwd".equals(key)){
					// Checks run in order and only the first failure is shown: current, new and
					// repeated password present, then both new entries 6 to 20 characters long,
					// then equal. A 5-character entry is rejected and one of 20 passes.
					if (TextUtils.isEmpty(aq.id(R.id.oldPwd).getText())) {
						Toast.makeText(context,getString(R.string.please_input_current_safe_code_hint),Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(aq.id(R.id.newPwd).getText())) {
						Toast.makeText(context,getString(R.string.please_input_new_safe_code_hint),Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(aq.id(R.id.newPwdSure).getText())) {
						Toast.makeText(context,getString(R.string.please_input_new_copy_safe_code_hint),Toast.LENGTH_SHORT).show();
					} else if (aq.id(R.id.newPwd).getText().length()<6
							|| aq.id(R.id.newPwd).getText().length() > 20) {
						ToastUtil.showShortMsg(context, getString(R.string.please_input_safe_code_six));
					} else if (aq.id(R.id.newPwdSure).getText().length()<6
							|| aq.id(R.id.newPwdSure).getText().length() > 20) {
						ToastUtil.showShortMsg(context, getString(R.string.please_again_input_safe_code_six));
					} else if (!TextUtils.isEmpty(aq.id(R.id.oldPwd).getText())
							&& !TextUtils.isEmpty(aq.id(R.id.newPwd).getText())
							&& !TextUtils.isEmpty(aq.id(R.id.newPwdSure)
									.getText())) {
						if (aq.id(R.id.newPwd)
								.getText()
								.toString()
								.equals(aq.id(R.id.newPwdSure).getText().toString())) {
							// Both passwords go through getMd5PWD before sending; the modify
							// paramMap is not used here.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("newPwd",
									getMd5PWD(aq.id(R.id.newPwd).getText().toString()));
							map.put("oldPwd",
									getMd5PWD(aq.id(R.id.oldPwd).getText().toString()));
							send(ReceiviType.CHANGE_PWD_CMD, getCmdId(),
									BroadcastType.SafeMobile_Pwd_Edit, map);
						} else {
							Toast.makeText(context,getString(R.string.compare_safe_code_tips),Toast.LENGTH_SHORT).show();
						}
					}
				}else
					finish();
			} else {
				super.finish();
			}
		} else if(id == R.id.leftImage){
			finish();
		}
	}

	/**
	 * Result carries the key, a changed flag comparing the current text with the launch value, and
	 * the paramMap entry for the key when one exists.
	 */
	public void finish() {
		Intent intent = new Intent(ActivityNames.personinfoActivity);
		intent.putExtra("key", key);
		intent.putExtra("changed", !value.equals(getValue()));
		if(paramMap.get(key)!=null)
			intent.putExtra("value", paramMap.get(key).toString());
		setResult(0, intent);
		super.finish();
	}

	public void setValue() {
		setValue(value);
	}

	/**
	 * The parameter shadows the field, so only the views change and the original value stays
	 * intact.
	 */
	public void setValue(String value) {
		if ("sign".equals(key)) {
			findViewById(R.id.layout_normal).setVisibility(View.GONE);
			findViewById(R.id.layout_sign).setVisibility(View.VISIBLE);
			signText.setText(value);
		} else if("edit_pwd".equals(key)){
			aq.id(R.id.layout_new_pwd).visibility(View.VISIBLE);
			aq.id(R.id.layout_old_pwd).visibility(View.VISIBLE);
			findViewById(R.id.layout_normal).setVisibility(View.GONE);
			findViewById(R.id.layout_sign).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_sign).setVisibility(View.GONE);
			findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);
			normalText.setText(value);
		}
	}

	public void cancelOpt() {
		setValue("");
	}

	/**
	 * Sex and edit_pwd also read normalText, the only other text view.
	 */
	public String getValue() {
		return "sign".equals(key) ? signText.getText().toString() : normalText.getText().toString();
	}

	/**
	 * Only the two command types are handled; a failed password change leaves the screen open with
	 * no message.
	 */
	public void response(int what, ResultObject resultObj) {
		if (ReceiviType.CONTACT_SELF_MODIFY.equals(resultObj.getCmdType())){
			if (resultObj.isSuccess()) {
				try {
					ToastUtil.showShortMsg(this, resultObj.getDesc());
					// The signature is stored in uservo's shortMsg field, every other key in the
					// field named like the key. A key with no such field throws, which the catch
					// turns into a toast and the screen stays open.
					Field field = "sign".equals(key)?uservo.getClass().getDeclaredField("shortMsg"):uservo.getClass().getDeclaredField(key);
					field.setAccessible(true);
					field.set(uservo, paramMap.get(key).toString());
					if("sex".equals(key)){
						uservo.sexDesc = getValue().toString();
					}
					finish();
				} catch (Exception e) {
					Log.e("eim", e);
					ToastUtil.showShortMsg(this, e.getMessage());
				}
			} else {
				ToastUtil.showShortMsg(this, resultObj.getDesc());
			}
		}else if(ReceiviType.CHANGE_PWD_CMD.equals(resultObj.getCmdType())){
			if (resultObj.isSuccess()) {
				finish();
			}
		}
	}

	/**
	 * Builds the dialog once and reuses it; its buttons route clicks back into onClick.
	 */
	private void showSexTip() {
		if (sexDialog == null) {
			sexDialog = new ButtonDialog(this, R.style.dialog);
			sexDialog.show();
			sexDialog.addSubmitButton(ID_MAN, "男", this);
			sexDialog.addSubmitButton(ID_WOMAN, "女", this);
			sexDialog.addCancelButton(ID_CANCEL, "取消", this);
			sexDialog.setCanceledOnTouchOutside(false);
			sexDialog.setPosition(Gravity.BOTTOM);
			sexDialog.setFullWidth();
		} else {
			sexDialog.show();
		}
	}

	public void process(String resultStr) {
		super.process(resultStr);
	}

	public String getCmdType() {
		return ReceiviType.CONTACT_SELF_MODIFY;
	}

	/**
	 * Parses the raw reply and passes it to response with what set to 0.
	 */
	public void processBackground(String resultStr) {
		response(0, DefaultDataParser.getInstance().parseData(resultStr));
	}
}
