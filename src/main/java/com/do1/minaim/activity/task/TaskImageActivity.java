/*
 * Shows a single image, passed in the intent as clickImgurl, in a zoomable pager. The url is
 * stored under the key content, so the adapter reports one page and loads that url into a
 * PhotoView whatever the position. A delayed message hides the progress layout one second after
 * creation, and the screen size in pixels is stored in static fields. The static showHiddenChatAdd
 * toggles the header through a static AQuery copied from this activity, so it needs onCreate to
 * have run first.
 */
package com.do1.minaim.activity.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.HackyViewPager;
import com.do1.minaim.activity.chat.widght.PhotoView;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 任务查看图片页面
 * 
 */
public class TaskImageActivity extends BaseActivity {

	private List<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();

	/**
	 * Holds only the content key, which is why getCount returns 1.
	 */
	private Map<String, String> map = new HashMap<>();

	/**
	 * Any message hides the progress overlay; onCreate posts one after 1000 ms whether or not the
	 * image has loaded.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			aq.id(R.id.progressLayout).gone();
		};
	};

	/**
	 * viewpager
	 */
	private ViewPager mViewPager;
	public int sposition = -1;
	/**
	 * 定位图片
	 */
	private int location = -1;
	/**
	 * 点击图片的url
	 */
	private String clickImgurl;

	private String targetId;
	private boolean isPrivate;
	/**
	 * Static so that showHiddenChatAdd can reach the views without an instance; it is set at the
	 * end of onCreate.
	 */
	private static AQuery query;
	public static double  width,height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_preview_price);
		mViewPager = (HackyViewPager) findViewById(R.id.hackyviewpager);
		targetId = getIntent().getStringExtra("targetId");
		clickImgurl = getIntent().getStringExtra("clickImgurl");
		isPrivate = getIntent().getBooleanExtra("isPrivate", false);
		map.put("content", clickImgurl);
			setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "查看图片",
			0, "", null, null);

		mViewPager.setAdapter(new SamplePagerAdapter(this, map));
		handler.sendEmptyMessageDelayed(1, 1000);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;     // 屏幕宽度（像素）
		height = metric.heightPixels;  // 屏幕高度（像素）
		query = aq;
	}

	class SamplePagerAdapter extends PagerAdapter  {
		private Context context;
		private Map<String, String> map;

		public SamplePagerAdapter(Context context, Map<String, String> imgList) {
			this.context = context;
			map = imgList;
		}

		@Override
		public int getCount() {
			return map.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Position is ignored: every page shows the same url, with load_fail_hor as the
			// fallback image.
			String imgurl = map.get("content");
			ImageViewTool.asynForShowImage2(imgurl, photoView, R.drawable.load_fail_hor);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		
	}
	static void showHiddenChatAdd(){
		 View hv = query.id(R.id.headLayout).getView();
		 // 0 is View.VISIBLE: a visible header slides out, and any other state slides it back in.
		 if(hv.getVisibility() == 0){
			 hv.setVisibility(View.INVISIBLE);
			 query.id(R.id.headLayout).animate(R.anim.push_top_out);
			 hv.setVisibility(View.GONE);
		 }else{
			 query.id(R.id.headLayout).animate(R.anim.push_top_in);
			 hv.setVisibility(View.VISIBLE);
		 }
	 }
}
