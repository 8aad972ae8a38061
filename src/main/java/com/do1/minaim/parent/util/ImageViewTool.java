package com.do1.minaim.parent.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.do1.minaim.apptool.ValidUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 异步加载网络图片，加载成功的图片以地址的文件名缓存在imageCachePath下
 */
public class ImageViewTool {

	/** 图片缓存目录(以/结尾) */
	public static String imageCachePath = SDCardUtil.imageCache + "/";

	/** 加载图片，先显示默认图片 */
	public static void getAsyncImageBg(String url, ImageView iv, int defRes, boolean memCache) {
		load(url, iv, defRes, defRes, memCache, 0, 0);
	}

	/**
	 * 加载图片
	 * @param round 圆角半径，不大于0时不做圆角
	 * @param fileCache 是否使用AQuery的文件缓存
	 */
	public static void getAsyncImageBg(String url, ImageView iv, int defRes, boolean memCache, int round, boolean fileCache) {
		load(url, iv, defRes, defRes, memCache, round, 0);
	}

	/** 首页列表的头像，按控件宽度缩小 */
	public static void getIndexAsyncImageBg(String url, ImageView iv, int defRes, boolean memCache, int round, boolean fileCache) {
		load(url, iv, defRes, defRes, memCache, round, iv == null ? 0 : iv.getWidth());
	}

	/** 查看大图 */
	public static void asynForShowImage(String url, ImageView iv, int failRes) {
		load(url, iv, 0, failRes, true, 0, 0);
	}

	/** 查看大图，不放入内存缓存 */
	public static void asynForShowImage2(String url, ImageView iv, int failRes) {
		load(url, iv, 0, failRes, false, 0, 0);
	}

	private static void load(String url, ImageView iv, int defRes, final int failRes, boolean memCache, int round, int targetWidth) {
		if (iv == null) {
			return;
		}
		if (defRes != 0) {
			iv.setImageResource(defRes);
		}
		if (ValidUtil.isNullOrEmpty(url)) {
			return;
		}
		BitmapAjaxCallback cb = new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (bm != null) {
					iv.setImageBitmap(bm);
					saveCache(url, bm);
				} else if (failRes != 0) {
					iv.setImageResource(failRes);
				}
			}
		};
		cb.url(url).memCache(memCache).fileCache(true);
		cb.round(round > 0 ? round : 0).targetWidth(targetWidth);
		new AQuery(iv).image(cb);
	}

	/** 以地址的文件名保存到缓存目录 */
	private static void saveCache(String url, Bitmap bm) {
		File file = new File(imageCachePath + url.substring(url.lastIndexOf('/') + 1));
		if (file.exists()) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
		}
	}
}
