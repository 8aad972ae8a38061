/*
 * Lists together groups in a list view through the base class's fillData with argument 0. The
 * progress indicator is shown and listview is bound before the first fill.
 */
package com.do1.minaim.activity.together;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.together.base.BaseTogetherIndex;

/**
 * 更多扎堆
 */
public class MoreTogetherActivity extends BaseTogetherIndex {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.together_more);
        context = this;
        aq = new AQuery(this);
        // Unlike the create screen, this header has no right button and no listener.
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "更多扎堆", 0, "", null, null);
		initItems();
		fillData(0);
	}

	void initItems(){
		showOrHideProgress(true, "");
		listview = aq.id(R.id.listview).getListView();
	}
}
