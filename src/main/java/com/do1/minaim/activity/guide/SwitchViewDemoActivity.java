/*
 * Shows a guide as a horizontally paged MyScrollLayout of full-size images from
 * Constants.LOGIN_INDEX_PHOTOS, with a row of dot indicators in linearLayout, one for each image.
 * The layout reports page changes through OnViewChange, and a tapped dot reports through onClick;
 * both call setCurPoint, which leaves the current page's dot as the only disabled one, and a dot
 * tap also snaps the layout to that page. Tapping the last image leaves the guide, and the next
 * screen is chosen from switType and the stored login state.
 */
package com.do1.minaim.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.do1.minaim.R;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.StartActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.LoginForwardUtil;

public class SwitchViewDemoActivity extends BaseActivity implements OnViewChangeListener ,OnClickListener{
	private MyScrollLayout mScrollLayout;
	LinearLayout linearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpage);
		init();
	}

	private void init() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		linearLayout = (LinearLayout) findViewById(R.id.llayout);
		mScrollLayout.SetOnViewChangeListener(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// childParams is shared by every dot, so each dot gets the same 15-pixel margins.
		childParams.bottomMargin = 15;
		childParams.leftMargin = 15;
		childParams.topMargin = 15;
		childParams.rightMargin = 15;
		for(int i = 0;i < Constants.LOGIN_INDEX_PHOTOS.length;i++){
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(Constants.LOGIN_INDEX_PHOTOS[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mScrollLayout.addView(imageView, params);
			// Only the last image is clickable; tapping it ends the guide.
			if(i == Constants.LOGIN_INDEX_PHOTOS.length-1){
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// switType 1 routes onward by login state, 2 only finishes this activity,
						// and any other value opens StartActivity.
						if(switType==1){
							String mobile = Constants.sharedProxy.getString(
									ShareType.mobile, "");
							// With a stored mobile, welcome() chooses between AuthActivity, after
							// which this activity finishes at once, and MainActivity opened on
							// TAB1_NAME.
							if(!"".equals(mobile)){
								if(welcome()){
									Intent intent = new Intent(
											ActivityNames.AuthActivity);
									startActivity(intent);
									finish();
								}else{
									Intent intent = new Intent(SwitchViewDemoActivity.this,MainActivity.class);
									MainActivity.mTabId = MainActivity.TAB1_NAME;
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
								
							}else{
								Intent intent = null;
								// The forward target may be a Class, which is opened explicitly,
								// or any other object, whose toString() is used as an intent
								// action.
								if(LoginForwardUtil.getLoginForwardClass(false) instanceof Class<?>){
									intent = new Intent(SwitchViewDemoActivity.this, (Class<?>) LoginForwardUtil.getLoginForwardClass(false));
								}else{
									String forwardClass = LoginForwardUtil.getLoginForwardClass(true).toString();
									intent=new Intent(forwardClass);
								}
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							// Both stored-mobile branches reach this finish, so the guide does not
							// stay on the back stack.
							finish();
						}else if(switType==2){
							finish();
						}else{
						Intent intent = new Intent(SwitchViewDemoActivity.this,StartActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						}
					}
				});
			}
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.guide_round);
			// The Integer tag is the page index that onClick reads back, so it must equal the
			// position of the image added in the same pass.
			imgView.setTag(Integer.valueOf(i));
			imgView.setClickable(true);
			linearLayout.addView(imgView, childParams);
			// The first dot starts disabled to mark page 0 as current, which matches the rule
			// setCurPoint applies.
			if(i == 0)
				linearLayout.getChildAt(i).setEnabled(false);
			else
				linearLayout.getChildAt(i).setEnabled(true);
			imgView.setOnClickListener(this);
		}
	}

	/**
	 * Disables the dot at index and enables every other dot. For example, with three dots and
	 * index 2, dots 0 and 1 become enabled and dot 2 disabled; an index outside the range leaves
	 * every dot enabled.
	 */
	private void setCurPoint(int index) {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			if (i == index) {
				linearLayout.getChildAt(i).setEnabled(false);
			} else {
				linearLayout.getChildAt(i).setEnabled(true);
			}
		}

	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	@Override
	public void onClick(View v) {
		// Only the dots carry this listener and an Integer tag; the cast would fail for any view
		// registered here without one.
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}
}
