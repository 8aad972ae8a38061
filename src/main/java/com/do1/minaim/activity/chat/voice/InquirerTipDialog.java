/*
 * Dialog that shows one of three tip panels, chosen by isSuccess: 0 shows the first panel with an
 * animated microphone image, 1 shows the second, and any other value the third. Touching outside
 * the dialog dismisses it.
 */
package com.do1.minaim.activity.chat.voice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.do1.minaim.R;

public class InquirerTipDialog extends Dialog {

	private ImageView  imageView;
	public Context mContext;
	public InquirerTipDialog(Context context, int theme,int isSuccess) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.inquirer_tip_dialog);
        setCanceledOnTouchOutside(true);
        if(isSuccess ==0){
        	findViewById(R.id.inquirar_tip_rel).setVisibility(View.VISIBLE);
        	findViewById(R.id.inquirar_tip_rel2).setVisibility(View.GONE);
        	findViewById(R.id.inquirar_tip_rel3).setVisibility(View.GONE);
        	imageView = (ImageView) findViewById(R.id.inquirar_tip_image);
        	((ImageView)findViewById(R.id.inquirar_tip_image)).setBackgroundResource(R.drawable.img_inquirer_mictip);
        	loadAnimation();
        }else if(isSuccess==1){
        	findViewById(R.id.inquirar_tip_rel).setVisibility(View.GONE);
        	findViewById(R.id.inquirar_tip_rel2).setVisibility(View.VISIBLE);
        	findViewById(R.id.inquirar_tip_rel3).setVisibility(View.GONE);
        }else{
        	findViewById(R.id.inquirar_tip_rel).setVisibility(View.GONE);
        	findViewById(R.id.inquirar_tip_rel2).setVisibility(View.GONE);
        	findViewById(R.id.inquirar_tip_rel3).setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * True selects the release-to-cancel prompt and false the slide-up-to-cancel prompt; the text
	 * view is looked up again on each call.
	 */
	public void changeText(boolean yes){
		TextView tv = (TextView) findViewById(R.id.inquirar_tip_text);
		if(yes){
			tv.setText("松手手指，取消发送");
		}else{
			tv.setText("手指上滑，取消发送");
		}
	}
	
	/**图片加载动画*/
	public void loadAnimation() {  
		// Toggles the frame animation, stopping it if it is running and starting it otherwise.
		// imageView is only assigned when isSuccess is 0, and its background must be an
		// AnimationDrawable for the cast to succeed.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground(); // 获取动画  
		if (animationDrawable.isRunning()) {// 是否正在运行  
			animationDrawable.stop();// 停止  
		} else {  
			animationDrawable.start();// 开始  
		}  
	}
}
