/*
 * Shows the circle settings layout and, after creating the AQuery helper, registers this activity
 * as the click handler for each setting row, toggle image and delete view.
 */
package com.do1.minaim.activity.together.set;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;

/**
 * 社交圈设置
 */
public class TogetherSetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.together_set);
		aq = new AQuery(this);
		initItems();
	}

	/** 初始化列表 */
	void initItems() {
		ListenerHelper.bindOnCLickListener(this, this, R.id.rv_logo,
				R.id.rv_cover, R.id.rv_name, R.id.rv_tip, R.id.rv_grouper,
				R.id.rv_add, R.id.rv_code, R.id.iv_see, R.id.iv_agree,
				R.id.iv_createAgree, R.id.del_together);
	}
}
