/*
 * Shows one album's pictures in a grid, lets the user pick up to a limit, mirrors the picks as
 * thumbnails in a horizontal strip, and returns the chosen pictures to the caller. onCreate reads
 * the album and the limit from the intent, initView builds the ChildAdapter, and
 * refreshViewScrollView rebuilds the strip from the adapter's selection. Clicking the rightImage
 * view sends message 1, which runs the file-preparation runnable and starts a one-second poll.
 * When uploadProgress reaches the list size, message 2 returns RETURN_OK with imageBeanBack and
 * finishes. The preview screen answers through onActivityResult, which either finishes with its
 * selection or refreshes the grid and strip.
 */
package com.do1.minaim.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.ImageCompress;
import com.do1.minaim.activity.common.adapter.ChildAdapter;
import com.do1.minaim.activity.common.adapter.ImageBean;
import com.do1.minaim.activity.common.adapter.ImageChildBean;
import com.do1.minaim.activity.common.adapter.NativeImageLoader;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.DensityUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.SDCardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选取图片，列表
 * 
 * 
 */
public class PicCommonChooseDetailActivity extends BaseActivity {

	ChildAdapter childAdapter;
	LinearLayout horScrollView;
	/**
	 * Album handed in by the launching intent; initView reads its child list without a null check,
	 * so the intent must carry SEND_BODY_FILES.
	 */
	ImageBean imageBean = null;
	/**
	 * Built by runnable, polled by runaRunnableTimer and returned by message 2.
	 */
	ImageBean imageBeanBack = null;
	/**
	 * Stays 1 when the intent has no MAX_CHOOSE_COUNT.
	 */
	int maxChoose = 1;
	/**
	 * Set only from the preview screen's result; when true the original files are returned as they
	 * are, otherwise compressed copies are made.
	 */
	boolean is_send_basic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_choose_list);
		setHeadView(findViewById(R.id.headLayout), R.drawable.back, "", "选取图片", R.drawable.btn_contact_head2, "发送", this, this);
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(PicCommonChooseActivity.SEND_BODY_FILES)) {
			imageBean = (ImageBean) getIntent().getSerializableExtra(PicCommonChooseActivity.SEND_BODY_FILES);
		}
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(PicCommonChooseActivity.MAX_CHOOSE_COUNT)) {
			maxChoose = getIntent().getIntExtra(PicCommonChooseActivity.MAX_CHOOSE_COUNT, 1);
		}
		initView();
	}

	void initView() {
		aq.id(R.id.progressLayout).gone();
		childAdapter = new ChildAdapter(this, imageBean.getChildPicList(), maxChoose, aq.id(R.id.photo_grid).getGridView());
		aq.id(R.id.photo_grid).adapter(childAdapter);
		horScrollView = (LinearLayout) aq.id(R.id.horizontalLayout).getView();
		aq.id(R.id.pic_priview_btn).enabled(false);
		ListenerHelper.bindOnCLickListener(this, this, R.id.pic_priview_btn);
		refreshViewScrollView();
	}

	/**
	 * Clears the strip and adds one 46dp thumbnail per selected item, then a placeholder if more
	 * may be picked.
	 */
	public void refreshViewScrollView() {
		horScrollView.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 46), DensityUtil.dip2px(this, 46));
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		for (int index = 0; index < childAdapter.getSelectItems().size(); index++) {
			final ImageView imageView = new ImageView(this);
			imageView.setPadding(2, 2, 2, 2);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.avatar_dotline_bg);
			Point mPoint = new Point(DensityUtil.dip2px(this, 46), DensityUtil.dip2px(this, 46));
			NativeImageLoader mCache = NativeImageLoader.getInstance();
			// A bitmap returned at once is shown directly; otherwise load_fail_hor shows until the
			// callback delivers a non-null bitmap.
			Bitmap bitmap = mCache.loadNativeImage(this, childAdapter.getSelectItems().get(index).getPicPath(), mPoint, new NativeImageLoader.NativeImageCallBack() {
				public void onImageLoader(Bitmap bitmap, String path) {
					if (bitmap != null && imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.load_fail_hor);
			}
			// The tag is the item's position in the selection when the strip was built, read back
			// by the click handler.
			imageView.setTag(index);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					int checkIndex = Integer.parseInt(v.getTag().toString());
					List<ImageChildBean> checkedList = childAdapter.getSelectItems();
					// Deselects the tapped item and hands the list back to the adapter; the
					// thumbnail itself is removed on a later handler pass.
					checkedList.get(checkIndex).setSelected(false);
					childAdapter.updateList(checkedList);
					handler.post(new Runnable() {
						@Override
						public void run() {
							horScrollView.removeView(v);
						}
					});
				}
			});
			horScrollView.addView(imageView, lp);
		}
		// With maxChoose 9 and 3 picks, the strip shows three thumbnails plus one empty dashed
		// box; at 9 picks the box is left out.
		if (childAdapter.getSelectItems().size() < maxChoose) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(2, 2, 2, 2);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.avatar_dotline_bg);
			horScrollView.addView(imageView, lp);
		}
		// The preview button works only with at least one pick, and its label carries the count,
		// e.g. 预览(3).
		boolean isEnable = (childAdapter.getSelectItems().size() > 0);
		aq.id(R.id.pic_priview_btn).enabled(isEnable);
		aq.id(R.id.pic_priview_btn).getButton().setText((isEnable ? "预览(" + childAdapter.getSelectItems().size() + ")" : "预览"));
	}

	/**
	 * Type 1 sends the whole album and forces IS_SEND_BASIC to false; any other type sends only
	 * the current selection with the current is_send_basic.
	 */
	public void toImagePriview(int type) {
		Intent intent = new Intent(this, PicCommonPriviewActivity.class);
		ImageBean imagBeanSend = new ImageBean();
		imagBeanSend.setChildPicList(type == 1 ? imageBean.getChildPicList() : childAdapter.getSelectItems());
		intent.putExtra(PicCommonChooseActivity.SEND_BODY_FILES, imagBeanSend);
		intent.putExtra(PicCommonChooseActivity.MAX_CHOOSE_COUNT, maxChoose);
		intent.putExtra(PicCommonChooseActivity.IS_SEND_BASIC, type == 1 ? false : is_send_basic);
		startActivityForResult(intent, PicCommonChooseActivity.RETURN_CODE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pic_priview_btn:
			toImagePriview(2);// 从预览
			break;
		case R.id.rightImage:
			// Shows the progress layout before preparation starts so it stays up until message 2
			// hides it.
			aq.id(R.id.progressLayout).visible();
			handler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}
	/**
	 * Counts prepared items; worker threads raise it under the activity's lock, and volatile lets
	 * the main-thread poll see their updates.
	 */
	volatile int uploadProgress = 0;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The preparation runnable runs first on the main thread, and the poll starts one
				// second later.
				handler.post(runnable);
				handler.postDelayed(runaRunnableTimer, 1000);
				break;
			case 2:
				Intent intent = new Intent();
				intent.putExtra(PicCommonChooseActivity.SEND_BODY_FILES, imageBeanBack);
				setResult(PicCommonChooseActivity.RETURN_OK, intent);
				aq.id(R.id.progressLayout).gone();
				finish();
				break;
			}
		};
	};

	Runnable runnable = new Runnable() {
		public void run() {
			// Takes the selection as it is now, so later changes in the grid do not affect what is
			// returned.
			imageBeanBack = new ImageBean();
			imageBeanBack.setChildPicList(childAdapter.getSelectItems());
			uploadProgress = 0;
			for (int i = 0; i < imageBeanBack.getChildPicList().size(); i++) {
				final int index = i;
				final ImageChildBean childBean = imageBeanBack.getChildPicList().get(index);
				if (is_send_basic) {
					imageBeanBack.getChildPicList().get(index).setPicFile(new File(childBean.getPicPath()));
					uploadProgress++;
				} else {
					// The copy goes to the photo directory, named from the picture's name followed
					// by SDCardUtil.getPhotoFileName().
					final String picPhotoPath = new StringBuilder(SDCardUtil.getPhotoDir().getAbsolutePath()).append(File.separator).append(childBean.getPicName()).append(SDCardUtil.getPhotoFileName()).toString();
					new Thread() {
						public void run() {
							try {
								Bitmap bitmap = ImageCompress.getBitmapByPath(childBean.getPicPath(), PicCommonChooseDetailActivity.this);
								File uploadFile = ImageCompress.compressImage2(bitmap, picPhotoPath, false);
								childBean.setPicFile(uploadFile);
							} catch (Exception e) {
								Log.d("图片选择生成新file" + e.getMessage());
							} finally {
								synchronized (PicCommonChooseDetailActivity.this) {
									uploadProgress++;
								}
							}
						};
					}.start();
				}
			}
		}
	};
	Runnable runaRunnableTimer = new Runnable() {
		@Override
		public void run() {
			// With 3 picks the poll reposts each second until all three are counted; with none, 0
			// equals 0 and message 2 is sent at the first check.
			if (uploadProgress == imageBeanBack.getChildPicList().size()) {
				handler.sendEmptyMessage(2);
			} else {
				handler.postDelayed(runaRunnableTimer, 1000);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RETURN_OK answer to the preview request is handled.
		if (requestCode == PicCommonChooseActivity.RETURN_CODE && resultCode == PicCommonChooseActivity.RETURN_OK) {
			boolean isSend = data.getBooleanExtra("is_send", false);
			List<ImageChildBean> updateList = new ArrayList<ImageChildBean>();
			ImageBean imageBean_back = (ImageBean) data.getSerializableExtra(PicCommonChooseActivity.SEND_BODY_FILES);
			is_send_basic = data.getBooleanExtra(PicCommonChooseActivity.IS_SEND_BASIC, false);
			// Keeps only the items the preview left selected.
			for (int i = 0; i < imageBean_back.getChildPicList().size(); i++) {
				if (imageBean_back.getChildPicList().get(i).isSelected()) {
					updateList.add(imageBean_back.getChildPicList().get(i));
				}
			}
			// On send, finishes with just the selected items; otherwise the adapter gets the whole
			// returned list, so deselections made in preview show in the grid, and the strip is
			// rebuilt on a later handler pass.
			if (isSend) {
				imageBean_back.setChildPicList(updateList);
				Intent intent = new Intent();
				intent.putExtra(PicCommonChooseActivity.SEND_BODY_FILES, imageBean_back);
				setResult(PicCommonChooseActivity.RETURN_OK, intent);
				finish();
			} else {
				childAdapter.updateList(imageBean_back.getChildPicList());
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshViewScrollView();
					}
				});
			}
		}
	}
}
