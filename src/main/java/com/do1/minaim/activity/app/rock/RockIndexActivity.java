/*
 * Waits for the device to be shaken, then plays a sound and opens FindRockingActivity, while a
 * button opens SendRockActivity instead. initRock registers sound 1 and attaches a Shake callback
 * to a ShakeListener. The shaking flag makes one shake open at most one search screen. onResume
 * clears the flag, so shaking works again after returning, and onDestroy stops the listener.
 */
package com.do1.minaim.activity.app.rock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;

public class RockIndexActivity extends BaseActivity {
	private SoundManager mSoundManager;
	private ShakeListener mShakeListener;
	private boolean shaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rock_index);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "",
				"摇一摇群组", 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.sendRockBtn);

		aq = new AQuery(this);

		initItems();
	}

	public void initItems() {
		initRock();
	}

	/**
	 * 初始化摇一摇群组
	 */
	public void initRock() {

		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		// Sound id 1 is the key that Shake.onShake passes to playSound, so the two must match.
		mSoundManager.addSound(1, R.raw.ming);

		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new Shake());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the flag here lets the next shake open the search screen again after the user
		// comes back to this screen.
		this.shaking = false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sendRockBtn:
			Intent intent = new Intent(this, SendRockActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shake listener so it does not keep calling onShake after the activity is gone.
		mShakeListener.stop();
	}

	class Shake implements ShakeListener.OnShakeListener {

		@Override
		public void onShake() {

			// Later shakes are ignored until onResume clears the flag, so a single shake cannot
			// open the search screen several times.
			if (!shaking) {
				shaking = true;
				mSoundManager.playSound(1);

				// 打开摇一摇页面
				Intent intent = new Intent(RockIndexActivity.this,
						FindRockingActivity.class);
				startActivity(intent);

			}
		}
	}

	class WeiboAtClickSpan extends ClickableSpan {

		public WeiboAtClickSpan() {
		}

		@Override
		public void onClick(View view) {
		}

		/**
		 * The span's text is drawn without an underline and in a fixed, fully opaque colour.
		 */
		public void updateDrawState(TextPaint paint) {
			super.updateDrawState(paint);
			paint.setUnderlineText(false);// 去掉下划线
			paint.setARGB(0xff, 0x00, 0x47, 0x70);// 设置字体颜色
		}
	}
}
