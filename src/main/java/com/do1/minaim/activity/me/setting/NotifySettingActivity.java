/*
 * Screen with four on/off switches for message alerts, each stored in Constants.sharedProxy and
 * drawn with either the switch_on or the switch_off image. init reads the stored values, treating
 * a missing value as on, and sets the switch images and row visibility to match. onClick flips one
 * stored value, commits it, and redraws the matching switch. The master switch writes all three
 * alert flags together and shows or hides the sound and vibrate rows along with imageView1 and
 * imageView2. When Constants.appType is "3", the master row is hidden and taps on it do nothing.
 */
package com.do1.minaim.activity.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;

/**
 * @desc：新消息提醒
 */
public class NotifySettingActivity extends BaseActivity{

	/**
	 * Switch images whose resource is swapped between switch_on and switch_off to show the stored
	 * state.
	 */
	private ImageView notify, soundNotify, vibrateNotify;
	private ImageView imageView1;
	private ImageView imageView2;
	private RelativeLayout soundLayout;
	private RelativeLayout vibrateLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifier_setting);
		aq = new AQuery(this);
		init();
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "新消息提醒", 0, "", null, null);

		// Sends taps on the four rows to onClick; voiceLayout controls the voice auto-play flag.
		ListenerHelper.bindOnCLickListener(this, this, 
				R.id.voiceLayout,
				R.id.enable_layout,R.id.soundLayout,R.id.vibrateLayout
				);
	}

	public void init() {
		aq = new AQuery(this);
		notify = (ImageView) findViewById(R.id.notify);
		soundNotify = (ImageView) findViewById(R.id.soundNotify);
		vibrateNotify = (ImageView) findViewById(R.id.vibrateNotify);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		soundLayout = (RelativeLayout) findViewById(R.id.soundLayout);
		vibrateLayout = (RelativeLayout) findViewById(R.id.vibrateLayout);
		// When no value is stored yet, the master flag counts as on; onClick uses the same
		// default, so both agree before the first write.
		boolean notifyEnabled = Constants.sharedProxy.getBoolean("notify_enabled", true);
		notify.setImageResource(notifyEnabled ? R.drawable.switch_on : R.drawable.switch_off);
		// The sound and vibrate rows, together with imageView1 and imageView2, are visible only
		// while the master flag is on.
		imageView1.setVisibility(notifyEnabled?View.VISIBLE:View.GONE);
		soundLayout.setVisibility(notifyEnabled?View.VISIBLE:View.GONE);
		imageView2.setVisibility(notifyEnabled?View.VISIBLE:View.GONE);
		vibrateLayout.setVisibility(notifyEnabled?View.VISIBLE:View.GONE);

		soundNotify.setImageResource(Constants.sharedProxy.getBoolean("sound_enabled", true)?R.drawable.switch_on:R.drawable.switch_off);
		vibrateNotify.setImageResource(Constants.sharedProxy.getBoolean("vibrate_enabled", true)?R.drawable.switch_on:R.drawable.switch_off);

		// Voice auto-play is stored as the string "1" or "0", not as a boolean. Any stored value
		// other than "1" shows the switch as off. This switch is drawn as the view background
		// through AQuery, while the others set an image resource.
		String isPlay = Constants.sharedProxy.getString(ShareType.IS_AUTO_PLAYING_VOICE, Constants.defaultPlay);
		if("1".equals(isPlay)) {
			aq.id(R.id.voiceNotify).background(R.drawable.switch_on);
		}else{
			aq.id(R.id.voiceNotify).background(R.drawable.switch_off);
		}
		
		//appType 为 3 时不提供关闭所有消息提醒的功能
		if("3".equals(Constants.appType)){
			// Hiding the row here is only visual; onClick checks appType again, so the master flag
			// cannot be toggled either way.
			aq.id(R.id.enable_layout).gone();
			aq.id(R.id.imageView1).gone();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.enable_layout) {
			if(!"3".equals(Constants.appType)){
				boolean notifyEnabled = Constants.sharedProxy.getBoolean("notify_enabled", true);
				// Switching the master flag off also clears sound and vibrate, and switching it on
				// sets both back to on. Any earlier individual choices are therefore not kept.
				if(notifyEnabled) {
					Constants.sharedProxy.putBoolean("notify_enabled", false);    
					Constants.sharedProxy.putBoolean("vibrate_enabled", false);   
					Constants.sharedProxy.putBoolean("sound_enabled", false);
					Constants.sharedProxy.commit();
					soundNotify.setImageResource(R.drawable.switch_off);
					vibrateNotify.setImageResource(R.drawable.switch_off);
					notify.setImageResource(R.drawable.switch_off);
				}else {
					Constants.sharedProxy.putBoolean("notify_enabled", true);   
					Constants.sharedProxy.putBoolean("vibrate_enabled", true);   
					Constants.sharedProxy.putBoolean("sound_enabled", true);
					Constants.sharedProxy.commit();
					soundNotify.setImageResource(R.drawable.switch_on);
					vibrateNotify.setImageResource(R.drawable.switch_on);
					notify.setImageResource(R.drawable.switch_on);
				}
				// notifyEnabled still holds the value read before the write, so visibility uses
				// the inverse. If it was true, meaning the flag is now off, the rows become GONE;
				// if it was false, they become VISIBLE.
				imageView1.setVisibility(notifyEnabled?View.GONE:View.VISIBLE);
				soundLayout.setVisibility(notifyEnabled?View.GONE:View.VISIBLE);
				imageView2.setVisibility(notifyEnabled?View.GONE:View.VISIBLE);
				vibrateLayout.setVisibility(notifyEnabled?View.GONE:View.VISIBLE);
			}
		} else if (id == R.id.soundLayout) {
			// Reads the current flag with the same true default, stores its negation, and draws
			// the new state. For example, true is stored as false and the switch shows switch_off.
			boolean notifyEnabled1 = Constants.sharedProxy.getBoolean("sound_enabled", true);
			Constants.sharedProxy.putBoolean("sound_enabled", !notifyEnabled1);
			Constants.sharedProxy.commit();
			soundNotify.setImageDrawable(getResources().getDrawable(notifyEnabled1?R.drawable.switch_off:R.drawable.switch_on));
		} else if (id == R.id.vibrateLayout) {
			// Same toggle as sound: the old value true stores false and draws switch_off.
			boolean notifyEnabled2 = Constants.sharedProxy.getBoolean("vibrate_enabled", true);
			Constants.sharedProxy.putBoolean("vibrate_enabled", !notifyEnabled2);
			Constants.sharedProxy.commit();
			vibrateNotify.setImageDrawable(getResources().getDrawable(notifyEnabled2?R.drawable.switch_off:R.drawable.switch_on));
		} else if (id == R.id.voiceLayout) {
			// Toggles between "1" and "0". Any other stored value is treated as off and becomes
			// "1".
			String isPlay = Constants.sharedProxy.getString(ShareType.IS_AUTO_PLAYING_VOICE, Constants.defaultPlay);
			if("1".equals(isPlay)) {
				Constants.sharedProxy.putString(ShareType.IS_AUTO_PLAYING_VOICE, "0");
				aq.id(R.id.voiceNotify).background(R.drawable.switch_off);
			}else{
				Constants.sharedProxy.putString(ShareType.IS_AUTO_PLAYING_VOICE, "1");
				aq.id(R.id.voiceNotify).background(R.drawable.switch_on);
			}
			Constants.sharedProxy.commit();
		}
	}
}
