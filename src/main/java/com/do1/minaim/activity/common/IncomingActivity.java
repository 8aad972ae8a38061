/*
 * Activity with no title bar whose window neither takes touches nor blocks touches outside it, so
 * input goes to the windows below.
 */
package com.do1.minaim.activity.common;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.do1.minaim.parent.BaseActivity;

public class IncomingActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so the feature and flags are
		// applied before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		super.onCreate(savedInstanceState);
	}
}
