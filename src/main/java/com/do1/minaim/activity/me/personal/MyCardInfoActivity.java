package com.do1.minaim.activity.me.personal;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;

/**
 * 我的名片
 */
public class MyCardInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "我的名片", 0, "", null, null);
		aq.id(R.id.id_name).text(uservo.personName);
		aq.id(R.id.id_deptName).text(uservo.deptName);
		aq.id(R.id.id_position).text(uservo.position);
		aq.id(R.id.id_mobile).text(uservo.mobile);
		aq.id(R.id.id_email).text(uservo.email);
		ImageViewTool.getAsyncImageBg(getUserLogoUrl(uservo.userId), aq.id(R.id.myLogo).getImageView(),
				R.drawable.logo_default, PersonUtil.isNotNeedUpdateLogo);
	}
}
