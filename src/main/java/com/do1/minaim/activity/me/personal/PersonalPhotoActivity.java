/*
 * Shows one image full-screen from a URL passed in the "logoUrl" extra, with a progress bar while
 * it loads and the default logo when the result is unusable. Tapping the photo layout or pressing
 * back closes the screen.
 */
package com.do1.minaim.activity.me.personal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;

/**
 * 显示超大图片
 */
public class PersonalPhotoActivity extends BaseActivity {
	public static final String LOGOURL = "logoUrl";
	/**
	 * Stays empty when the starting intent carries no logoUrl extra.
	 */
	String logoUrl = "";// 图片地址

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persion_photo_preview);
		if(null!=getIntent().getExtras() && getIntent().getExtras().containsKey(LOGOURL))//判断是否存在传过来的参数,有就附值
			logoUrl = getIntent().getStringExtra(LOGOURL);
		System.err.println("大图片地址："+logoUrl);
		aq.id(R.id.persion_image).progress(R.id.progressBar).image(logoUrl, false, false, 0, R.drawable.logo_default, new BitmapAjaxCallback(){
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				// A missing bitmap, one 10 pixels tall or less, or one with no width shows the
				// default logo; otherwise the view becomes a square of Constants.SCR_WIDTH per
				// side, so with SCR_WIDTH 1080 it is 1080 by 1080.
				if(null == bm || 10 >= bm.getHeight() || 0 >= bm.getWidth()){
					iv.setImageResource(R.drawable.logo_default);
				}else{
					ViewGroup.LayoutParams params=iv.getLayoutParams();
					params.width=Constants.SCR_WIDTH;
					params.height=Constants.SCR_WIDTH;
					iv.setLayoutParams(params); 
					Drawable drawable = new BitmapDrawable(bm);
					iv.setImageDrawable(drawable);
				}
			};
		});
		ListenerHelper.bindOnCLickListener(this, this,R.id.photo_layout);
	}
	
	protected void onResume() {
		super.onResume();
		Constants.mAppManager.removeActivity(this);
		Constants.mAppManager.addActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back simply finishes this screen.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The only view bound to this listener is photo_layout, so tapping the photo closes the
		// preview.
		finish();

	}
}
