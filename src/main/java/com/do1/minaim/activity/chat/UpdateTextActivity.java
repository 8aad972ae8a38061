package com.do1.minaim.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.do1.minaim.R;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ToastUtil;

/**
 * 修改文字（如群组名称）：返回结果码100，新文字放在"name"中
 */
public class UpdateTextActivity extends BaseActivity {

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_text);
		title = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "";
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", title,
				R.drawable.btn_contact_head2, "确定", null, this);
		aq.id(R.id.editText).text(getIntent().getStringExtra("name") != null ? getIntent().getStringExtra("name") : "");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rightImage) {
			String text = aq.id(R.id.editText).getText().toString().trim();
			if (ValidUtil.isNullOrEmpty(text)) {
				ToastUtil.showShortMsg(this, "请输入" + title);
			} else {
				Intent data = new Intent();
				data.putExtra("name", text);
				setResult(100, data);
				finish();
			}
		}
	}
}
