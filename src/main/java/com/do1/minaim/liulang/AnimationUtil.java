/*
 * Rotates an ImageView from value1 to value2 degrees about its own center for time milliseconds.
 * It keeps the final angle when isOk is true and reports start and end events to the given
 * listener.
 */
package com.do1.minaim.liulang;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimationUtil {
	
	public static void zhuanDongAnimation(ImageView mImage,
			float value1, float value2, 
			int time, boolean isOk,
			Animation.AnimationListener listener) {
		Animation  animation1=new RotateAnimation(value1, value2, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation1.setAnimationListener(listener);
		animation1.setDuration(time);
		mImage.setAnimation(animation1);
		animation1.setFillAfter(isOk);  
		animation1.startNow();
	}
}
