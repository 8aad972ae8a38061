package com.do1.minaim.activity.me.setting;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "关于我们", 0, "", null, null);
		aq.id(R.id.appName).text(Constants.appName);
		aq.id(R.id.appVersion).text("V" + getVersion());
	}
}
