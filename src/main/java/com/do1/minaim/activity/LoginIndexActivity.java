/*
 * Runs a welcome carousel of full-size images with matching HTML captions and a row of indicator
 * dots, and sends the user on to login when the submit view is tapped. onCreate loads the image
 * and caption arrays from Constants, and initView then builds one photo child, one caption child
 * and one dot per image. A Handler reposts runable every 4000 ms while the activity is resumed,
 * stepping both flippers forward together. A horizontal fling cancels that loop and steps both
 * flippers forward or back. Every fade animation reports back to this activity, whose
 * onAnimationEnd re-syncs the dots with the photo flipper's displayed child.
 */
package com.do1.minaim.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.do1.minaim.R;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;

public class LoginIndexActivity extends BaseActivity  implements GestureDetector.OnGestureListener, View.OnTouchListener ,Animation.AnimationListener{
	
	ViewFlipper flipper;ViewFlipper textFlipper;
	GestureDetector mGestureDetector;
	/**
	 * Fling thresholds are in pixels and pixels per second, as measured by GestureDetector;
	 * FLING_DURATION is the fade length in milliseconds.
	 */
	static final int FLING_MIN_DISTANCE = 100;
	static final int FLING_MIN_VELOCITY = 200;
	static final int FLING_DURATION = 1000;
	/**
	 * Acceleration factor used only for the incoming photo fade.
	 */
	static float ACCVAL = 0.2f;
	/**
	 * Empty until onCreate assigns the Constants arrays, so initView must run after that
	 * assignment.
	 */
	int photosList[] = {};
	String titleText[] = {};
	LinearLayout pointLayout;
	Handler handler = new Handler();
	
	/**
	 * Steps both flippers with fresh fade animations, updates the dots at once and then reposts
	 * itself. onResume starts the loop; onPause and a fling remove it.
	 */
	Runnable runable = new Runnable() {
		
		@Override
		public void run() {
			flipper.setInAnimation(inAlphaAnimation());
			flipper.setOutAnimation(outAlphaAnimation());
			flipper.showNext();
			textFlipper.setInAnimation(inTitleAlphaAnimation());
			textFlipper.setOutAnimation(outTitleAlphaAnimation());
			textFlipper.showNext();
			changePoint(flipper.getDisplayedChild());
			// The self-repost keeps the loop alive until removeCallbacks is called.
			handler.postDelayed(runable, 4000);
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_index);
        photosList = Constants.LOGIN_INDEX_PHOTOS;
        titleText = Constants.LOGIN_INDEX_RESUMES;
        this.initView();
    }
    
	void initView(){
		textFlipper = (ViewFlipper) findViewById(R.id.titles);
		// Captions are indexed by the photo count, so titleText needs at least as many entries as
		// photosList or this loop throws.
		for (int i = 0; i < photosList.length; i++) {
			TextView tv = new TextView(this);
			tv.setTextSize(15);
			tv.setShadowLayer(1, 1, 1, Color.BLACK);
			String message = titleText[i];
			tv.setText(Html.fromHtml(message));
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			textFlipper.addView(tv);
		}
		
		flipper = (ViewFlipper) findViewById(R.id.photos);
		for (int i = 0; i < photosList.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundResource(photosList[i]);
			flipper.addView(iv);
		}
		
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		params.rightMargin = 10;
        for(int i=0; i<photosList.length; i++)  
        {  
        	ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.guide_round);
			pointLayout.addView(iv, params);

			// The disabled state marks the current page, using the same rule as changePoint, so
			// the first dot starts out as the current one.
			if (i == 0) {
				iv.setEnabled(false);
			} else {
				iv.setEnabled(true);
			}
        } 
		
		// One detector serves both flippers through onTouch, so a swipe on either the photos or
		// the captions moves both.
		mGestureDetector = new GestureDetector(this, this);
		mGestureDetector.setIsLongpressEnabled(true);
		flipper.setOnTouchListener(this);
		textFlipper.setOnTouchListener(this);
		flipper.setLongClickable(true);
		textFlipper.setLongClickable(true);
		ListenerHelper.bindOnCLickListener(this, this, R.id.submit);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: a swipe from x=400 to x=250 gives 150 > 100, and with a speed of 300 > 200 it
		// advances; the mirrored swipe goes back. Auto-advance stays stopped until the next
		// onResume reposts it.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 终止自动滚动
			handler.removeCallbacks(runable);
			
			flipper.setInAnimation(inAlphaAnimation());
			flipper.setOutAnimation(outAlphaAnimation());
			this.flipper.showNext();
			
			textFlipper.setInAnimation(inTitleAlphaAnimation());
			textFlipper.setOutAnimation(outTitleAlphaAnimation());
			textFlipper.showNext();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 终止自动滚动
			handler.removeCallbacks(runable);
			
			flipper.setInAnimation(inAlphaAnimation());
			flipper.setOutAnimation(outAlphaAnimation());
			this.flipper.showPrevious();
			
			textFlipper.setInAnimation(inTitleAlphaAnimation());
			textFlipper.setOutAnimation(outTitleAlphaAnimation());
			textFlipper.showPrevious();
		}

		return false;
	}
	
	/**
	 * Photo fades run from alpha 0.1 to 1 and from 1 to 0.1; each one has this activity as its
	 * listener, so each fade's end triggers onAnimationEnd.
	 */
	protected Animation inAlphaAnimation() {
		Animation inAlphaAnim = new AlphaAnimation(0.1f, 1.0f);
		inAlphaAnim.setDuration(FLING_DURATION);
		inAlphaAnim.setInterpolator(new AccelerateInterpolator(ACCVAL));
		inAlphaAnim.setAnimationListener(this);
		return inAlphaAnim;
	}

	protected Animation outAlphaAnimation() {
		Animation outAlphaAnim = new AlphaAnimation(1.0f, 0.1f);
		outAlphaAnim.setDuration(FLING_DURATION);
		outAlphaAnim.setAnimationListener(this);
		outAlphaAnim.setInterpolator(new AccelerateInterpolator(0.1f));
		return outAlphaAnim;
		
	}
	/**
	 * Caption fades run from 0.9 to 1 when entering and from 0.1 to 0 when leaving.
	 */
	protected Animation inTitleAlphaAnimation() {
		Animation inAlphaAnim = new AlphaAnimation(0.9f, 1.0f);
		inAlphaAnim.setDuration(FLING_DURATION);
		inAlphaAnim.setAnimationListener(this);
		return inAlphaAnim;
	}

	protected Animation outTitleAlphaAnimation() {
		Animation outAlphaAnim = new AlphaAnimation(0.1f, 0.0f);
		outAlphaAnim.setDuration(FLING_DURATION);
		outAlphaAnim.setAnimationListener(this);
		return outAlphaAnim;
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touch is fed to the detector, and its result tells the view whether the event was
		// consumed.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * Returning true on down keeps the rest of the gesture coming to the detector so a fling can
	 * be recognised.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// This runs once for each of the four fades per step; the re-sync gives the same result
		// each time.
		changePoint(flipper.getDisplayedChild());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * Example: with 4 dots and index 2, dot 2 is disabled and dots 0, 1 and 3 are enabled. An
	 * index beyond the dot count leaves all of them enabled.
	 */
	public void changePoint(int index)
	{	
		for(int i=0; i<pointLayout.getChildCount(); i++)
		{
			View view = pointLayout.getChildAt(i);
			if(i==index)
			{
				view.setEnabled(false);
			}else{
				view.setEnabled(true);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Removing first ensures that repeated resumes never queue a second copy of the loop.
		handler.removeCallbacks(runable);
		handler.postDelayed(runable, 4000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops auto-advance while the screen is not in the foreground.
		handler.removeCallbacks(runable);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if( viewId == R.id.submit ){
			// When the flag is absent it counts as a first login.
			boolean isfl = Constants.sharedProxy.getBoolean(ShareType.isFirstLogin, true);
			Intent intent = null;
			// On first use, this opens LoginActivity, clears the flag and stores the current
			// version; commit persists both.
			if(isfl) {
				intent = new Intent(this, LoginActivity.class);
				//第一次进入程序，登录之后将isFirstLogin设置为false
				Constants.sharedProxy.putBoolean(ShareType.isFirstLogin, false);
				//当前版本
				Constants.sharedProxy.putString(ShareType.loginVersion, getVersion());
				Constants.sharedProxy.commit();
			}else{
				//跳转登录
				intent = new Intent(ActivityNames.SafeLoginActivity);
			}
				// The flag applies to whichever intent was chosen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
			startActivity(intent);
			// Finishing removes the carousel so Back does not return to it.
			finish();
		}
	}

}
