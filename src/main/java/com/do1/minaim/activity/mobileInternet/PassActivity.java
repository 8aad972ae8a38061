package com.do1.minaim.activity.mobileInternet;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;

/**
 * 互联网通行证注册说明
 */
public class PassActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.back, "", "注册", 0, "", null, null);
	}
}
