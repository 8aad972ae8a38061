package com.do1.minaim.activity.together;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.together.base.BaseTogetherIndex;
import com.do1.minaim.parent.util.ListenerHelper;

/**
 * 扎堆广场
 */
public class TogetherSquareActivity extends BaseTogetherIndex {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.together_square);
		context = this;
		aq = new AQuery(this);
		initItems();
		fillData(0);
	}

	void initItems() {
		showOrHideProgress(true, "");
		gridview = aq.id(R.id.gridview).getGridView();
		ListenerHelper.bindOnCLickListener(this, this, R.id.moreTogetherLayout);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.moreTogetherLayout) {
			Intent intent = new Intent(this, MoreTogetherActivity.class);
			startActivity(intent);
		}
	}
}
