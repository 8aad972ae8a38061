package com.do1.minaim.activity.me.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑页面：type=5 修改安全码，type=9 编辑一段文字并返回(resultCode 200，value)
 */
public class EditActivity extends BaseActivity {
	private Context context;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		context = this;
		aq = new AQuery(this);
		type = getIntent().getIntExtra("type", 0);
		setHeadView(findViewById(R.id.id_include), R.drawable.btn_back, "", getIntent().getStringExtra("title"),
				R.drawable.btn_contact_head2, "确定", null, this);
		if (type == 5) {
			aq.id(R.id.layout_normal).gone();
			aq.id(R.id.editPassLayout).visible();
		} else {
			aq.id(R.id.editPassLayout).gone();
			aq.id(R.id.layout_normal).visible();
			aq.id(R.id.editText).text(getIntent().getStringExtra("value"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.rightImage) {
			return;
		}
		if (type != 5) {
			Intent intent = new Intent();
			intent.putExtra("value", aq.id(R.id.editText).getText().toString());
			setResult(200, intent);
			finish();
			return;
		}
		String oldPwd = aq.id(R.id.oldPwd).getText().toString();
		String newPwd = aq.id(R.id.newPwd).getText().toString();
		String newPwdSure = aq.id(R.id.newPwdSure).getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtil.showShortMsg(context, getString(R.string.please_input_current_safe_code_hint));
		} else if (TextUtils.isEmpty(newPwd)) {
			ToastUtil.showShortMsg(context, getString(R.string.please_input_new_safe_code_hint));
		} else if (TextUtils.isEmpty(newPwdSure)) {
			ToastUtil.showShortMsg(context, getString(R.string.please_input_new_copy_safe_code_hint));
		} else if (newPwd.length() < 6 || newPwd.length() > 20) {
			ToastUtil.showShortMsg(context, getString(R.string.please_input_safe_code_six));
		} else if (newPwdSure.length() < 6 || newPwdSure.length() > 20) {
			ToastUtil.showShortMsg(context, getString(R.string.please_again_input_safe_code_six));
		} else if (!newPwd.equals(newPwdSure)) {
			ToastUtil.showShortMsg(context, getString(R.string.compare_safe_code_tips));
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("newPwd", getMd5PWD(newPwd));
			map.put("oldPwd", getMd5PWD(oldPwd));
			send(ReceiviType.CHANGE_PWD_CMD, getCmdId(), BroadcastType.Edit, map);
		}
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (ReceiviType.CHANGE_PWD_CMD.equals(result.getCmdType())) {
			ToastUtil.showShortMsg(context, result.getDesc());
			if (result.isSuccess()) {
				uservo.password = getMd5PWD(aq.id(R.id.newPwd).getText().toString());
				finish();
			}
		}
	}
}
