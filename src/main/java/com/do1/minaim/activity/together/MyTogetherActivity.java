/*
 * Loads the user's together groups into a list through fillData with argument 1. pageSize is
 * raised to 100 before that first fill.
 */
package com.do1.minaim.activity.together;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.together.base.BaseTogetherIndex;

/**
 * 我的扎堆
 */
public class MyTogetherActivity extends BaseTogetherIndex {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // No header is set up on this screen, unlike the 更多扎堆 list.
        setContentView(R.layout.together_my);
        context = this;
        aq = new AQuery(this);
		initItems();
		pageSize = 100;
		fillData(1);
	}

	void initItems(){
		showOrHideProgress(true, "");
		listview = aq.id(R.id.listview).getListView();
	}
}
