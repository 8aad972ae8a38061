package com.do1.minaim.activity.chat.widght;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.SendOtherActivity;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatPreviewPriceActivity extends BaseActivity {

	private ViewPager mViewPager;
	private String targetId;
	private String clickImgurl;
	private List<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
	public int sposition = -1;
	private int location = -1;
	/**
	 * Static copy of this activity's AQuery, assigned in onCreate, so the static showHiddenChatAdd
	 * can reach the header; it must not be used before onCreate has run.
	 */
	private static AQuery query;
	private boolean isPrivate;// 是否是私密
	/**
	 * Screen size in pixels, filled in onCreate from the default display's metrics.
	 */
	public static double width, height;

	/**
	 * Reads targetId, clickImgurl and isPrivate from the intent, so the launcher must supply the
	 * first two for the gallery to open on the tapped image.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_preview_price);
		mViewPager = (HackyViewPager) findViewById(R.id.hackyviewpager);
		targetId = getIntent().getStringExtra("targetId");
		clickImgurl = getIntent().getStringExtra("clickImgurl");
		isPrivate = getIntent().getBooleanExtra("isPrivate", false);
		imgList = Constants.dbManager.queryMapImage(uservo.userId, targetId);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "查看图片", R.drawable.message_btn_more, "", null, this);

		mViewPager.setAdapter(new SamplePagerAdapter(ChatPreviewPriceActivity.this, imgList));
		// Any message hides the progress overlay, so this makes it disappear about one second
		// after creation.
		handler.sendEmptyMessageDelayed(1, 1 * 1000);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels;

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The title is the one-based position over the total, e.g. the third of five
				// images shows "3/5".
				aq.id(R.id.centerTitle).text(mViewPager.getCurrentItem() + 1 + "/" + imgList.size());
				String url = imgList.get(position).get("content").toString();
				// Private entries carry ChatUtil.privateKey inside the content; values with ".jpg"
				// are used as they are, and others are decoded, keeping the marked string if
				// decoding throws.
				if (url.contains(ChatUtil.privateKey)) {
					final String tempurl = url.replace(ChatUtil.privateKey, "");
					if (tempurl.contains(".jpg")) {
						url = tempurl;
					} else {
						try {
							url = Des3.decode(tempurl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Log.e("当前选中的图片Map：" + imgList.get(position).toString());
				Log.e("当前选中的图片路径：" + url);
				// Kept for the forward and save actions, which act on whichever page was selected
				// last.
				checkUrl = url;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The adapter holds this same list, so the in-place URL rewrite here still reaches pages
		// built later.
		for (int i = 0; i < imgList.size(); i++) {
			String content = imgList.get(i).get("content").toString();
			if (!content.startsWith("http://")) {
				imgList.get(i).put("content", Constants.FILE_SERVER_URL + content);
			}
			// The match uses the content value before the file-server prefix is added, so
			// clickImgurl must equal the stored value; if nothing matches, location stays -1.
			if (clickImgurl != null && clickImgurl.equals(content)) {
				aq.id(R.id.centerTitle).text(i + 1 + "/" + imgList.size());
				location = i;
			}
		}
		query = aq;

		mViewPager.setCurrentItem(location);
		
		// Sets checkUrl for the starting page so forward and save work before any swipe; it is
		// null when the tapped image was not found.
		checkUrl = location < 0 ? null : imgList.get(location).get("content").toString();

	}

	/**
	 * Ignores msg.what; its only job is to hide the loading overlay.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			aq.id(R.id.progressLayout).gone();
		};
	};

	class SamplePagerAdapter extends PagerAdapter {
		private Context context;
		private List<Map<String, Object>> imgList;

		public SamplePagerAdapter(Context ctx, List<Map<String, Object>> imgList) {
			this.context = ctx;
			this.imgList = imgList;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		/**
		 * Builds a new PhotoView for each page and resolves the URL the same way as
		 * onPageSelected; destroyItem removes the view, and isViewFromObject compares by identity
		 * because the view itself is the page key.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			String url = imgList.get(position).get("content").toString();
			if (url.contains(ChatUtil.privateKey)) {
				final String tempurl = url.replace(ChatUtil.privateKey, "");
				if (tempurl.contains(".jpg")) {
					url = tempurl;
				} else {
					try {
						url = Des3.decode(tempurl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The load_fail_hor drawable is shown when the image cannot be loaded.
			ImageViewTool.asynForShowImage2(url, photoView, R.drawable.load_fail_hor);

			container.addView(photoView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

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

	// 点图片弹出分享
	private ButtonDialog logoDialog;
	/**
	 * View ids for the share dialog's buttons; this activity is their click listener, so onClick
	 * tells them apart by these ids.
	 */
	private int ID_SEND = 0X1621;
	private int ID_SAVE = 0X1622;
	private int ID_STORE = 0X1623;
	private int ID_CANCEL = 0X1624;
	private String checkUrl = "";

	/**
	 * 显示隐藏顶部标题栏
	 */
	static void showHiddenChatAdd() {
		// A visibility of 0 is View.VISIBLE; hiding plays push_top_out and ends at GONE, while
		// showing plays push_top_in before making the header visible.
		View hv = ChatPreviewPriceActivity.query.id(R.id.headLayout).getView();
		if (hv.getVisibility() == 0) {
			hv.setVisibility(View.INVISIBLE);
			ChatPreviewPriceActivity.query.id(R.id.headLayout).animate(R.anim.push_top_out);
			hv.setVisibility(View.GONE);
		} else {
			ChatPreviewPriceActivity.query.id(R.id.headLayout).animate(R.anim.push_top_in);
			hv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The header's right image opens a bottom-aligned, full-width dialog with forward, save
		// and cancel buttons; it cannot be dismissed by touching outside.
		if (v.getId() == R.id.rightImage) {
			logoDialog = new ButtonDialog(ChatPreviewPriceActivity.this, R.style.dialog);
			logoDialog.show();
			logoDialog.addSubmitButton(ID_SEND, "转发", ChatPreviewPriceActivity.this);
			logoDialog.addSubmitButton(ID_SAVE, "保存到手机", ChatPreviewPriceActivity.this);
			logoDialog.addCancelButton(ID_CANCEL, "取消", new View.OnClickListener() {
				public void onClick(View v) {
					logoDialog.dismiss();
				}
			});
			logoDialog.setCanceledOnTouchOutside(false);
			logoDialog.setPosition(Gravity.BOTTOM);
			logoDialog.setFullWidth();
		} else if (v.getId() == ID_SEND) {
			logoDialog.dismiss();
			// Forwards the current image URL as an image-type message, passing the same targetId
			// on to SendOtherActivity.
			Intent intent = new Intent(ChatPreviewPriceActivity.this, SendOtherActivity.class);
			intent.putExtra("copyMsg", checkUrl);
			intent.putExtra("msgtype", MessageType.TYPE_IMAGE);
			intent.putExtra("targetId", targetId);
			startActivity(intent);
		} else if (v.getId() == ID_SAVE) {
			logoDialog.dismiss();
			// Saving only works when AQuery has already cached a bitmap under checkUrl; otherwise
			// the "image does not exist" toast is shown.
			if (aq.getCachedImage(checkUrl) != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						String url = MediaStore.Images.Media.insertImage(getContentResolver(), aq.getCachedImage(checkUrl), "", "");
						if (url != null) {
							// The media scan is broadcast only when insertImage returned a content
							// URI string.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
						}
						ToastUtil.showShortMsg(ChatPreviewPriceActivity.this, "图片保存到相册成功");
					}
				});

			} else {
				ToastUtil.showShortMsg(ChatPreviewPriceActivity.this, "图片不存在");
			}
		} else if (v.getId() == ID_STORE) {
			logoDialog.dismiss();
		}
	}
}
