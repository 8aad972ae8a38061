/*
 * Dialog whose content is a vertical stack of buttons added at runtime, placed by gravity and
 * optionally stretched to screen width. The container is looked up and emptied only in onCreate,
 * which runs when the dialog is first created or shown, so addButton and its two presets work only
 * after that (setPosition calls show); before it, linearLayout is still null.
 */
package com.do1.minaim.activity.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.do1.minaim.R;

public class ButtonDialog extends Dialog{
	public Context context;
	String title;
	LinearLayout linearLayout;
	public ButtonDialog(Context context) {
		super(context);
		this.context = context;
	}
	public ButtonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_for_bottom);
			linearLayout = (LinearLayout)findViewById(R.id.dialog_layout);
			linearLayout.removeAllViewsInLayout();
		}
	public Button addSubmitButton(int id,String title,View.OnClickListener listener){
		// Submit and cancel presets differ only in text colour and background drawable.
		return addButton(id, title, listener, Color.BLACK,R.drawable.btn_get_validate_code);
	}
	public Button addCancelButton(int id,String title,View.OnClickListener listener){
		return addButton(id, title, listener, Color.WHITE,R.drawable.btn_dialog_gray); 
	}
	public Button addButton(int id,String title,View.OnClickListener listener,int textColor,int resid){
		Button btn = new Button(context);
			btn.setId(id);
			btn.setText(title);
			btn.setTextSize(18);
			btn.setTextColor(textColor);
			btn.setBackgroundResource(resid);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each button spans the row width and
			// gets 15 px of space above and below.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-2);
			layoutParams.topMargin = 15;
			layoutParams.bottomMargin = 15;
			// Buttons appear in the order they are added; the id lets callers find a button later
			// with findViewById.
			linearLayout.addView(btn,layoutParams);
			btn.setOnClickListener(listener);
		return btn;
	}
	/**
	 * 设置位置
	 */
	public void setPosition(int position) {
		// position takes Gravity constants, for example Gravity.BOTTOM; this also shows the
		// dialog, which triggers onCreate on the first call.
		Window window = this.getWindow();
		window.setGravity(position);
		window.setWindowAnimations(R.style.mystyle);
		show();
	}

	/**
	 * 设置宽度为全屏,只设置了宽度
	 */
	@SuppressWarnings("deprecation")
	public void setFullWidth() {
		// context must be an Activity or this cast throws ClassCastException; the width becomes
		// the display's pixel width while the height keeps its layout value.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		getWindow().setAttributes(lp);
	}
}
