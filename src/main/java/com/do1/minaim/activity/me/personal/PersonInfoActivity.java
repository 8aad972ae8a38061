package com.do1.minaim.activity.me.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.session.ReceiviType;

/**
 * 我的信息：各项资料点击后在PersonalItemActivity中修改
 */
public class PersonInfoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "我的信息", 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.id_layout_headLogo, R.id.id_layout_modify_pwd,
				R.id.id_layout_sign, R.id.id_layout_position, R.id.id_layout_sex, R.id.id_layout_email,
				R.id.id_layout_shortMobile);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();
	}

	/** 按uservo显示资料 */
	public void updateUI() {
		aq.id(R.id.id_name).text(uservo.personName);
		aq.id(R.id.id_mobile).text(uservo.mobile);
		aq.id(R.id.id_sign).text(uservo.shortMsg);
		aq.id(R.id.id_deptName).text(uservo.deptName);
		aq.id(R.id.id_position).text(uservo.position);
		aq.id(R.id.id_sex).text(uservo.sexDesc);
		aq.id(R.id.id_email).text(uservo.email);
		aq.id(R.id.id_shortMobile).text(uservo.shortMobile);
		Level.getInstance().setLevel((LinearLayout) findViewById(R.id.work_position), "" + uservo.point);
		ImageViewTool.getAsyncImageBg(getUserLogoUrl(uservo.userId), aq.id(R.id.id_headPhoto).getImageView(),
				R.drawable.logo_default, PersonUtil.isNotNeedUpdateLogo, 0, false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.id_layout_headLogo) {
			Intent intent = new Intent(this, PersonalPhotoActivity.class);
			intent.putExtra(PersonalPhotoActivity.LOGOURL, getUserBigLogoUrl(uservo.userId));
			startActivity(intent);
		} else if (id == R.id.id_layout_modify_pwd) {
			startEditor("edit_pwd", getString(R.string.edit_safe_code_title), "edit_pwd");
		} else if (id == R.id.id_layout_sign) {
			startEditor("sign", "个性签名", uservo.shortMsg);
		} else if (id == R.id.id_layout_position) {
			startEditor("position", "职位", uservo.position);
		} else if (id == R.id.id_layout_sex) {
			startEditor("sex", "性别", uservo.sexDesc);
		} else if (id == R.id.id_layout_email) {
			startEditor("email", "邮箱", uservo.email);
		} else if (id == R.id.id_layout_shortMobile) {
			startEditor("shortMobile", "短号", uservo.shortMobile);
		}
	}

	/** 打开单项编辑页面 */
	public void startEditor(String key, String title, String value) {
		Intent intent = new Intent(this, PersonalItemActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("title", title);
		intent.putExtra("value", value == null ? "" : value);
		intent.putExtra("directSave", true);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		updateUI();
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (ReceiviType.CONTACT_SELF_MODIFY.equals(result.getCmdType())) {
			updateUI();
		}
	}
}
