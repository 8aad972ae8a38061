/*
 * An empty activity: it only runs the base onCreate and sets no layout.
 */
package com.do1.minaim.activity.together;

import android.os.Bundle;

import com.do1.minaim.parent.BaseActivity;

/**
 * 扎堆首页中心
 *
 */
public class TogetherCenterActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
