/*
 * Lets the user browse device images grouped by folder and pick some. onCreate reads an optional
 * maximum count and starts a background scan of the media store. The scan groups JPEG and PNG
 * files into list, then posts SCAN_OK to mHandler, which runs on the UI thread, hides the progress
 * view and binds the groups to the list view. Tapping a group opens PicCommonChooseDetailActivity
 * with that group and the maximum. A RETURN_OK result from it is passed straight back to this
 * activity's caller.
 */
package com.do1.minaim.activity.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.do1.minaim.R;
import com.do1.minaim.activity.common.adapter.GroupAdapter;
import com.do1.minaim.activity.common.adapter.ImageBean;
import com.do1.minaim.activity.common.adapter.ImageChildBean;
import com.do1.minaim.parent.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表
 * 
 */
public class PicCommonChooseActivity extends BaseActivity {
	/**
	 * Request code for the detail screen; only results under this code are forwarded.
	 */
	public final static int RETURN_CODE = 99;
	/**
	 * Result code the detail screen must return for its data to reach this activity's caller.
	 */
	public final static int RETURN_OK = 100;
	/**
	 * Extra key for the pick limit, read in onCreate and passed on to the detail screen.
	 */
	public final static String MAX_CHOOSE_COUNT = "max_choose_count";
	/**
	 * Extra key under which the tapped folder's ImageBean is sent.
	 */
	public final static String SEND_BODY_FILES = "send_body_files";
	public final static String IS_SEND_BASIC = "is_send_basic";

	/**
	 * Stays 1 when the starting intent has no MAX_CHOOSE_COUNT extra.
	 */
	int max_choose_count = 1;

	/**
	 * One ImageBean per folder, in order of first appearance; the scan thread fills it and the UI
	 * reads it only after SCAN_OK.
	 */
	List<ImageBean> list = new ArrayList<ImageBean>();

	static final int SCAN_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_package_list);
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(MAX_CHOOSE_COUNT)) {
			max_choose_count = getIntent().getIntExtra(MAX_CHOOSE_COUNT, 1);
		}
		setHeadView(findViewById(R.id.headLayout), R.drawable.back, "", "选取图片", 0, "", null, null);
		getFileImages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results, such as backing out of the detail screen, leave this folder list open.
		if (requestCode == RETURN_CODE && resultCode == RETURN_OK) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * 获取本地所有图片
	 */
	void getFileImages() {
		// Without mounted external storage no scan runs, so the list stays empty and no adapter is
		// set.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		} else {
			aq.id(R.id.progressLayout).visible();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PicCommonChooseActivity.this.getContentResolver();
				// Matches either MIME type, ordered by DATE_MODIFIED, which sorts ascending by
				// default.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					String size = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
					File pathFile = new File(path);
					// Only the parent folder's name is the grouping key, so /a/Camera and
					// /b/Camera land in one group.
					String folderName = pathFile.getParentFile().getName();
					// The first image always opens a new group and becomes its top image.
					if (list.size() == 0) {
						ImageBean imageBean = new ImageBean();
						imageBean.setFolderName(folderName);
						imageBean.setTopImagePath(path);
						ImageChildBean picImage = new ImageChildBean();
						picImage.setPicName(name);
						picImage.setPicPath(path);
						picImage.setPicSize(size);
						imageBean.getChildPicList().add(picImage);
						list.add(imageBean);
					} else {
						// Linear search by folder name; -1 means no group yet.
						int folderIndex = -1;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getFolderName().equals(folderName)) {
								folderIndex = i;
								break;
							}
						}
						if (folderIndex == -1) {
							ImageBean imageBean = new ImageBean();
							imageBean.setFolderName(folderName);
							imageBean.setTopImagePath(path);
							ImageChildBean picImage = new ImageChildBean();
							picImage.setPicName(name);
							picImage.setPicPath(path);
							picImage.setPicSize(size);
							imageBean.getChildPicList().add(picImage);
							list.add(imageBean);
						} else {
							ImageChildBean picImage = new ImageChildBean();
							picImage.setPicName(name);
							picImage.setPicPath(path);
							picImage.setPicSize(size);
							list.get(folderIndex).getChildPicList().add(picImage);
						}
					}
				}
				// The message goes out only after the whole cursor is read, so the UI sees the
				// complete list.
				mCursor.close();
				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	/**
	 * 扫描完成
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				aq.id(R.id.progressLayout).gone();
				aq.id(R.id.listview).adapter(new GroupAdapter(PicCommonChooseActivity.this, list, aq.id(R.id.listview).getListView()));
				aq.id(R.id.listview).itemClicked(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
						Intent intent = new Intent(view.getContext(), PicCommonChooseDetailActivity.class);
						intent.putExtra(MAX_CHOOSE_COUNT, max_choose_count);
						// Positions match list order because the adapter was built on the same
						// list.
						intent.putExtra(SEND_BODY_FILES, list.get(positon));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The detail screen's result comes back through onActivityResult.
						startActivityForResult(intent, RETURN_CODE);
					}
				});
				break;
			}
		}
	};

}
