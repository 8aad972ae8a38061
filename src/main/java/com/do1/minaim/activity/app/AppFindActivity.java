/*
 * Screen whose lifecycle, click, key and request-response callbacks all pass straight to the base
 * activity, while the location hooks, back press and the three helper methods have empty bodies,
 * so it adds no behaviour of its own.
 */
package com.do1.minaim.activity.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;

public class AppFindActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void startGetLocation() {
		
	}
	
	@Override
	public void stopGetLocation() {
		
	}
	
	public void itemClick() {
		
	}
	
	public void showTip(boolean isShow) {  
        
    } 
	
	public void callBack() {
	}
	
	/**
	 * Does not call super, so any back handling in the base classes is skipped here.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
