/*
 * Shows a preview of the image whose path arrives as the "imgPath" extra, decoding it on a worker
 * thread with ImageCompress.getimage and displaying it when the handler gets message 0. The bitmap
 * field bm is written by worker threads, shown by the handler on the main thread and recycled in
 * onDestroy. One button returns the current path to the caller; the other opens a picker whose
 * reply is resolved to a file path and decoded the same way.
 */
package com.do1.minaim.activity.chat;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.ImageCompress;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ToastUtil;

/** 预览图设置
 * @ClassName: PreviewPriceActivity 
 */
public class PreviewPriceActivity extends BaseActivity {
	private ImageView preview_price;
	private String imgPath = "";
	private Bitmap bm;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check avoids recycling the same bitmap twice.
		if(bm!=null&&!bm.isRecycled()){
			bm.recycle();
		}
	}
	
	
	/**
	 * Both decoding threads send message 0 after setting bm, so the ImageView update runs on the
	 * main thread.
	 */
	Handler progeressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				hideProgress();
				preview_price.setImageBitmap(bm);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_price_preview);
		imgPath = getIntent().getStringExtra("imgPath");
		preview_price = (ImageView)findViewById(R.id.preview_price);
		if(imgPath!=null&&imgPath.length()>0){
			showProgeress("正在生成预览图...", 120);
			new Thread(){
				@Override
				public void run() {
					bm = ImageCompress.getimage(imgPath, PreviewPriceActivity.this);
					// After finish the message is still sent, so the handler then shows a null
					// bitmap.
					if(bm==null){
						finish();
					}
					progeressHandler.sendEmptyMessage(0);
				}
			}.start();
		}
		
		TextView input = (TextView)findViewById(R.id.inputbutton);
		input.setOnClickListener(this);
		
		TextView gravity_separation = (TextView)findViewById(R.id.gravity_separation);
		gravity_separation.setOnClickListener(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3023 matches the request code passed to startActivityForResult in onClick.
		if (requestCode == 3023) {// 调用相册后返回
			if (data != null) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = cr.query(uri, proj, null, null, null);
				if (cursor == null) {
					return;
				}
				// With no matching row, imgPath keeps its previous value and that image is decoded
				// again.
				if (cursor.moveToFirst()) {
					imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)); // 图片文件路径
				}
				cursor.close();
				showProgeress("正在生成预览图...", 120);
				
				new Thread(){
					@Override
					public void run() {
						bm = ImageCompress.getimage(imgPath, PreviewPriceActivity.this);
						progeressHandler.sendEmptyMessage(0);
					}
				}.start();
			}else{
				// No data means the picker returned nothing, so the activity closes.
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.inputbutton:
			try {
				Intent data = new Intent();
				data.putExtra("imgPath", imgPath);
				// The returned path is the latest one, which may come from the picker.
				PreviewPriceActivity.this.setResult(0, data);
				finish();
			} catch (Exception e) {
				ToastUtil.showLongMsg(this, "图片保存失败");
			}
			break;
		case R.id.gravity_separation:
			preview_price.setImageBitmap(null);
			Intent intent;
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 3023);
			break;
		default:
			break;
		}
	}
}
