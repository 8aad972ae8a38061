/*
 * Shows a data-usage screen: a pie-style gauge in PaintView, two numeric labels, and a two-page
 * ViewPager of lists switched by two tab buttons. Once the window gains focus, it sizes the gauge
 * around the image and sends five queries to YZNLCtrl, with the shared handler as the callback.
 * The handler reacts to message what=1 by summing the packages' total and remaining flow into
 * count and have. Those sums drive the gauge's sweep angle and the task runnable, which animates
 * the remaining-amount label on the same handler. Tab taps and page swipes keep the button
 * backgrounds in step, and a second tap on the current tab slides the bottom panel up or back.
 */
package com.do1.minaim.liulang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.do1.minaim.R;
import com.draderex.openability.util.Logger;
import com.draderex.openability.yznl.YZNLCtrl;
import com.draderex.openability.yznl.net.Balance;
import com.draderex.openability.yznl.net.BaseInfo;
import com.draderex.openability.yznl.net.GetPhone;
import com.draderex.openability.yznl.net.GprsFlow;
import com.draderex.openability.yznl.net.PPackage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{
	public ImageView image;
	public PaintView paintView;
	public LinearLayout bottom;
	public TextView textAll;
	public TextView textNum;
	public float centerX;
	public float centerY;
	/**
	 * Gauge radius in pixels that initNum uses for every display width except 480.
	 */
	public final float r = 280;
	/**
	 * count and have hold the sums of total and remaining flow over all packages from the last
	 * what=1 result; both are reset to 0 before summing.
	 */
	public float count = 0;
	public float have = 0;
	public ViewPager viewPager;
	public Button btLeft;
	public Button btRight;
	public List<View> views;
	/**
	 * Consecutive tap counters, one per tab; a tap on one tab zeroes the other's counter, so only
	 * repeated taps on the same tab reach 2.
	 */
	public int leftTime=0;
	public int rightTime=0;
	public int height,width=720;
	/**
	 * True while the bottom panel is lifted by the negative top margin set in onClick.
	 */
	public boolean isTop=false;
	public TextView back;
	public String mobile;
	public ImageView imageView;
	public int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops the label animation, which otherwise reposts itself on handler every 10 ms.
		handler.removeCallbacks(task);
		super.onDestroy();
	}
	public void initView(){
		// Phone number from the launching Intent, passed to four of the queries in ajax; it is
		// null if the extra is absent.
		mobile=getIntent().getStringExtra("mobile");
		WindowManager	wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width=wm.getDefaultDisplay().getWidth();
		paintView=(PaintView)findViewById(R.id.painView);
		image=(ImageView)findViewById(R.id.zhuan);
		textAll=(TextView)findViewById(R.id.allNum);
		textNum=(TextView)findViewById(R.id.traffic_num);
		bottom=(LinearLayout)findViewById(R.id.bottom);

		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// Exactly two pages are inflated, and MyViewPagerAdapter and onPageSelected handle only
		// positions 0 and 1.
		for (int i = 0; i < 2;i++) {
			View view = inflater.inflate(R.layout.viewpage_item, null);
			views.add(view);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		btLeft=(Button)findViewById(R.id.btLeft);
		btRight=(Button)findViewById(R.id.btRight);

		btLeft.setOnClickListener(this);
		btRight.setOnClickListener(this);

		back=(TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) { // 完成界面初始
		super.onWindowFocusChanged(hasFocus);
		// View sizes are only valid once the window has focus, so measuring, gauge sizing and the
		// queries wait for it; this also runs on each later focus gain, which re-sends all the
		// queries.
		if (hasFocus) {
			height=bottom.getHeight();
			initNum();
			ajax();
		}
	}

	private void initNum() {
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		centerX=screenWidth/2;
		// Takes the center from the image's measured height and top so the gauge sits over the
		// image; a 600 px image at top 100 gives centerY 400.
		centerY=WidgetController.getHeight(image) / 2+image.getTop();
		// width holds the display width read in initView; a 480 px display gets a 170 px radius
		// instead of r.
		if(width==480){
			paintView.initRectF(centerX, centerY, 170);
		}else{
			paintView.initRectF(centerX, centerY, r);
		}
	}
	
	/**
	 * Amount already counted down from count in the label animation; it grows by one twentieth of
	 * (count - have) per tick.
	 */
	double speed = 0;
	private Runnable task = new Runnable() {
		public void run() {
			// 每10毫秒再执行一次run方法里的内容
			handler.postDelayed(this, 10);
			int counttemp = new Float(count).intValue();
			textAll.setText(counttemp + " ");
			double haveNun = Double.valueOf(have);
			double countNun = Double.valueOf(count);
			// Counts the label down from count toward have: with count 100 and have 25, each tick
			// adds 3.75, showing 96.25, 92.50 and so on, and it stops changing once count - speed
			// is no longer above have.
			if ((countNun - speed) > haveNun) {
				speed += (countNun - have) / 20;

				DecimalFormat df = new DecimalFormat(".00"); 
				
				textNum.setText(df.format(countNun - speed));
			}
			// When nothing is used, the countdown branch never runs, so the exact remaining value
			// is shown instead.
			if(count==have){
				textNum.setText(have+"");
			}
		}
	};

	// 处理YZNLCtrl返回的查询结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 1 changes any state; codes 0, 2, 3 and 4 read their objects without
			// storing anything. Each case casts msg.obj to the type expected for that code.
			switch (msg.what) {
			case 0: {
				GetPhone obj = (GetPhone) msg.obj;
				break;
			}
			case 1: {
				GprsFlow gprsFlow = (GprsFlow) msg.obj;
				if (gprsFlow != null) {
					List<GprsFlow.GprsPackage> gprsPackages = gprsFlow.getGprsPackages();
					count = 0;
					have = 0;
					// A null package list ends handling with a short toast and leaves count and
					// have at 0.
					if (gprsPackages == null) {
						Toast.makeText(getApplicationContext(),
								"\u67e5\u8be2\u6d41\u91cf\u5931\u8d25,\u8bf7\u7a0d\u5019\u518d\u5c1d\u8bd5",
								Toast.LENGTH_SHORT).show();
						break;
					}
					Iterator<GprsFlow.GprsPackage> iterator = gprsPackages.iterator();
					while (iterator.hasNext()) {
						GprsFlow.GprsPackage gprsPackage = iterator.next();
						gprsPackage.getCurrname();
						gprsPackage.getNextname();
						gprsPackage.getTotalflow();
						gprsPackage.getLeftflow();
						// Flow values are parsed with Float.valueOf, so a non-numeric value throws
						// NumberFormatException here.
						count += Float.valueOf(gprsPackage.getTotalflow());
						have += Float.valueOf(gprsPackage.getLeftflow());
					}
					if (have <= count) {
						// The sweep angle is the used share of the circle: a total of 100 and 25
						// remaining give (100 - 25) * 360 / 100 = 270 degrees, with a step of 54
						// degrees so the arc fills in five increments.
						float end = (count - have) * 360 / count;
						// Starts the label countdown; both arguments are ignored.
						changeText(0, 0);
						paintView.mSweep = 0;
						paintView.mEnd = end;
						paintView.speed = end / 5;
						paintView.start();
						paintView.invalidate();
					}
				}
				break;
			}
			case 2: {
				PPackage pPackage = (PPackage) msg.obj;
				if (pPackage != null) {
					List<PPackage.VPackage> vPackages = pPackage.getVPackages();
					if (vPackages != null) {
						Logger.d("vPackages not null");
						Iterator<PPackage.VPackage> iterator = vPackages.iterator();
						while (iterator.hasNext()) {
							PPackage.VPackage vPackage = iterator.next();
							vPackage.getType();
							vPackage.getCurrname();
							vPackage.getNextname();
							vPackage.getLeftflow();
							vPackage.getUnit();
						}
					}
				}
				break;
			}
			case 3: {
				BaseInfo baseInfo = (BaseInfo) msg.obj;
				if (baseInfo != null) {
					BaseInfo.UserInfo userInfo = baseInfo.getUserInfo();
					if (userInfo != null) {
						userInfo.getRegion();
						userInfo.getBrand();
						userInfo.getStatus();
					}
				}
				break;
			}
			case 4: {
				Balance balance = (Balance) msg.obj;
				if (balance != null) {
					Balance.DataBean dataBean = balance.getDataBean();
					if (dataBean != null) {
						dataBean.getTotalbalnce();
						dataBean.getMonthbalnce();
						dataBean.getMonthrealtime();
						dataBean.getAvailbalance();
						dataBean.getBalance();
						dataBean.getGiftamount();
						dataBean.getCleardate();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void changeText(float speed, float end) {
		handler.post(task);
	}

	private void ajax() {


		YZNLCtrl mYZNLCtrl = new YZNLCtrl(this, null);
		//设置回调
		mYZNLCtrl.setListenerHandler(handler);
		//发起请求
		mYZNLCtrl.getGetPhone();
		mYZNLCtrl.getGprsFlow(mobile);
		mYZNLCtrl.getPPackage(mobile);
		mYZNLCtrl.getBaseInfo(mobile);
		mYZNLCtrl.getBalance(mobile);


		// This empty message carries no obj, so case 1 finds gprsFlow null and changes nothing.
		handler.sendEmptyMessage(1);
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {
			// Keeps the tab backgrounds matching the page when the user swipes instead of tapping.
			switch (position) {
			case 0:
				btLeft.setBackgroundResource(R.drawable.li_tab1_hover);
				btRight.setBackgroundResource(R.drawable.li_tab02);
				break;
			case 1:
				btLeft.setBackgroundResource(R.drawable.li_tab1);
				btRight.setBackgroundResource(R.drawable.li_tab02_hover);
				break;

			default:
				break;
			}
		}

	}
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;//构造方法，参数是我们的页卡，这样把数据传进来 
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page views are taken from the list rather than created. Each call sets a new
			// TancanAdapter that gets its data from DataUtil, with a different set for page 0 and
			// page 1.
			View view=mListViews.get(position);
			TancanAdapter surveyItemAdapter;
			ListView gridview = (ListView)view.findViewById(R.id.listview);
			if(position==0){
				surveyItemAdapter = new TancanAdapter(MainActivity.this, DataUtil.intinData(), R.layout.item);
			}else{
				surveyItemAdapter = new TancanAdapter(MainActivity.this, DataUtil.intimData(), R.layout.item);
			}
			gridview.setAdapter(surveyItemAdapter);
			container.addView(view, 0);
			// Returning the page view itself lets isViewFromObject match pages by identity.
			return mListViews.get(position);
		}
		@Override
		public int getCount() {
			return mListViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btLeft) {
			rightTime=0;
			leftTime++;
			// The first tap on a tab selects its page; each further tap toggles the bottom panel
			// between the lifted and normal placement.
			if(leftTime==1){
				btLeft.setBackgroundResource(R.drawable.li_tab1_hover);
				btRight.setBackgroundResource(R.drawable.li_tab02);
				viewPager.setCurrentItem(0);
			}else if(!isTop&&leftTime==2){
				// Setting the counter back to 1 before the next if keeps that check from undoing
				// this lift in the same tap.
				leftTime=1;
				isTop=true;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// A -150 px top margin pulls the panel up over the area below reZhuan; the normal
				// placement rebuilds the params without a margin.
				params.topMargin=-150;
				params.addRule(RelativeLayout.BELOW, R.id.reZhuan);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bottom.setLayoutParams(params);

			}
			if(isTop&&leftTime==2){
				isTop=false;
				leftTime=1;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.reZhuan);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bottom.setLayoutParams(params);	

			}
		} else if (id == R.id.btRight) {
			leftTime=0;

			rightTime++;
			if(rightTime==1){
				btLeft.setBackgroundResource(R.drawable.li_tab1);
				btRight.setBackgroundResource(R.drawable.li_tab02_hover);
				viewPager.setCurrentItem(1);

			}else if(!isTop&&rightTime==2){
				rightTime=1;
				isTop=true;

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin=-150;
				params.addRule(RelativeLayout.BELOW, R.id.reZhuan);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bottom.setLayoutParams(params);
			}else if(isTop&&rightTime==2){
				rightTime=1;
				isTop=false;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.reZhuan);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bottom.setLayoutParams(params);	
			}
		} else if (id == R.id.back) {
			finish();
		}
	}

}
