/*
 * Shows the network-unavailable notice page; its header has a back button and the title "Network
 * connection unavailable".
 */
package com.do1.minaim.activity.index;

import android.os.Bundle;
import android.view.View;

import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;

public class TipsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_net);	
		View headView = findViewById(R.id.headLayout);
		setHeadView(headView, R.drawable.btn_back, "","网络连接不可用", 0,
				"",  null,null);
	}
}
