/*
 * Animation listener that, when the animation ends, runs the step chosen by the order code given
 * at construction; start and repeat events are ignored.
 */
package com.do1.minaim.anim;

import android.app.Activity;
import android.view.animation.Animation;

import com.do1.minaim.activity.StartActivity;

public class TransitionActivityByRotate  implements Animation.AnimationListener{

	
	private Activity activity;
	private int order;
	
	public TransitionActivityByRotate(Activity activity,int order) {
		this.activity = activity;
		this.order = order;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		doAnimationEnd(order);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	public void doAnimationEnd(int order){
		switch (order) {
		case 1:
			((StartActivity)activity).naviToIndex();// 首页跳转 
			break;
		default:
			break;
		}
	}

}
