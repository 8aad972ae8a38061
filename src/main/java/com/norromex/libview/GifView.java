package com.norromex.libview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.GifViewManager;

/**
 * GIF动画控件：数据由GifViewManager的帧线程解码，逐帧显示
 */
public class GifView extends ImageView {
	public byte[] imageData;
	public Lock gifLock = new ReentrantLock();
	public boolean initialized = false;
	public GifDecoder decoder;
	public Bitmap staticBitmap;
	public long lastFrameTime;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GifViewManager.getInstance((Activity) context).registerView(this);
	}

	public void setGifImage(byte[] data) {
		gifLock.lock();
		try {
			imageData = data;
			initialized = false;
		} finally {
			gifLock.unlock();
		}
		if (data == null) {
			setImageBitmap(null);
		}
	}
}
