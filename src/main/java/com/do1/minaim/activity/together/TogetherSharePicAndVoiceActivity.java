/*
 * On create it only sets the layout for sharing pictures and voice, and togetherId starts as an
 * empty string.
 */
package com.do1.minaim.activity.together;

import android.os.Bundle;

import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;

/**
 * 图文语音分享
 */
public class TogetherSharePicAndVoiceActivity extends BaseActivity {
	public static final String TOGETHER_ID="together_id";
	
	String togetherId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.together_share_pic_voice);
	}

	void initView(){
		
	}
	
}
