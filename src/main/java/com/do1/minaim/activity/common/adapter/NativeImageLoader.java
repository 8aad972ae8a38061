package com.do1.minaim.activity.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按需缩小后在后台解码，结果放入内存缓存，回调在主线程执行
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

	private NativeImageLoader() {
		// 使用最大可用内存的1/4作为缓存
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 按屏幕大小加载图片
	 */
	public Bitmap loadNativeImage(Context context, String path, NativeImageCallBack mCallBack) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return loadNativeImage(context, path, new Point(dm.widthPixels, dm.heightPixels), mCallBack);
	}

	/**
	 * 加载图片：已缓存则直接返回，否则返回null并在后台加载后回调
	 * @param mPoint 目标宽高，用于缩小图片
	 */
	public Bitmap loadNativeImage(Context context, final String path, final Point mPoint, final NativeImageCallBack mCallBack) {
		Bitmap bitmap = path == null ? null : mMemoryCache.get(path);
		if (bitmap == null && path != null) {
			final Handler mHandler = new Handler(Looper.getMainLooper());
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap mBitmap = decodeThumbBitmapForFile(path, mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);
					if (mBitmap != null) {
						mMemoryCache.put(path, mBitmap);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mCallBack != null) {
								mCallBack.onImageLoader(mBitmap, path);
							}
						}
					});
				}
			});
		}
		return bitmap;
	}

	/**
	 * 加载图片到控件：以路径为标记，后台加载完成后在列表中按标记找回控件；未缓存时先显示defRes
	 */
	public void loadInto(Context context, ImageView imageView, String path, Point mPoint, int defRes, final View list) {
		imageView.setTag(path);
		Bitmap bitmap = loadNativeImage(context, path, mPoint, new NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) list.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defRes);
		}
	}

	/**
	 * 按目标宽高缩小解码
	 */
	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (viewWidth > 0 && viewHeight > 0) {
			while (options.outWidth / (sample * 2) >= viewWidth && options.outHeight / (sample * 2) >= viewHeight) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 加载完成回调 */
	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
