/*
 * Draws a three-layer pie gauge: a full disc in wPaint, a full disc in nPaint inside it, and a
 * sector in mPaint that starts at the top and grows clockwise. initRectF must run first, because
 * onDraw draws nothing while wBigOval is null. After start(), each draw adds speed to mSweep until
 * it reaches mEnd. The task runnable keeps invalidating the view once a second to produce those
 * frames.
 */
package com.do1.minaim.liulang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class PaintView extends View {
	public RectF mBigOval;
	
	public Paint wPaint;
	public Paint mPaint;
	public Paint nPaint;
	/**
	 * -90 degrees puts the start of the sector at the top of the circle.
	 */
	public float mStart = -90;
	public float mSweep;
	public float mEnd = 360;
	public boolean mUseCenter;
	public RectF nBigOval;
	public RectF wBigOval;
	public boolean isSpeed=false;
	public float speed=2;
	public PaintView(Context context) {
		super(context);
		initView();
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public PaintView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView();
	}
	private void initView() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(0xd9, 0x1d, 0x1d));
		mUseCenter = true;
		
		nPaint = new Paint();
		nPaint.setAntiAlias(true);
		nPaint.setStyle(Paint.Style.FILL);
		nPaint.setColor(Color.rgb(0x6e, 0xd7, 0xf8));
		mUseCenter = true;
		
		wPaint = new Paint();
		wPaint.setAntiAlias(true);
		wPaint.setStyle(Paint.Style.FILL);
		wPaint.setColor(Color.WHITE);
		mUseCenter = true;

	}
	
	public void initRectF(float centerX, float centerY,float r) {
		// Padding is chosen by centerX. At 360 (a 720 px display) with r 280, the sector disc
		// spans 80 to 640 and the outer disc is 20 px larger all round. A centerX of 550 or more
		// leaves the ovals null, so nothing is drawn.
		if(centerX<=240){
		mBigOval = new RectF(centerX - r - 35, centerY - r - 35, centerX + r+ 35, centerY + r+ 35);
		nBigOval = new RectF(centerX - r - 35, centerY - r - 35, centerX + r+ 35, centerY + r+ 35);
		wBigOval = new RectF(centerX - r - 50, centerY - r - 50, centerX + r+ 50, centerY + r+ 50);}
		else if(240<centerX&&centerX<=400){
			mBigOval = new RectF(centerX - r , centerY - r , centerX + r, centerY + r);
			nBigOval = new RectF(centerX - r , centerY - r , centerX + r, centerY + r);
			wBigOval = new RectF(centerX - r - 20, centerY - r - 20, centerX + r+ 20, centerY + r+ 20);
			}
		else if(400<centerX&&centerX<550){
			mBigOval = new RectF(centerX - r -115, centerY - r -115, centerX + r+ 115, centerY + r+ 115);
			nBigOval = new RectF(centerX - r -115, centerY - r -115, centerX + r+ 115, centerY + r+ 115);
			wBigOval = new RectF(centerX - r - 130, centerY - r - 130, centerX + r+ 130, centerY + r+ 130);
			}
		}
	@Override
	protected void onDraw(Canvas canvas) {
		if(wBigOval!=null){
			canvas.drawArc(wBigOval, mStart, 360, mUseCenter, wPaint);
			canvas.drawArc(nBigOval, mStart, 360, mUseCenter, nPaint);
			canvas.drawArc(mBigOval, mStart, mSweep, mUseCenter, mPaint);
			// mSweep can pass mEnd by up to one speed step; once it is no longer below mEnd,
			// pending task posts are removed and no new post is made.
			if(isSpeed){		 
				if (mSweep < mEnd) {
					mSweep += speed;
				} else {					
					handler.removeCallbacks(task);
					return;
				}
			}
			handler.post(task);		
		}
	}
	private Handler handler = new Handler();
	private Runnable task = new Runnable() {
		public void run() {
			// 表示延迟1秒再执行run方法里的内容
			handler.postDelayed(this, 1000);
			invalidate();
		}
	};
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(task);
		super.onDetachedFromWindow();
	}
	/**
	 * Only enables growth; the caller must set mSweep, mEnd and speed first.
	 */
	public void start(){
		isSpeed=true;
	}
	public void stop(){
		isSpeed=false;
	}
}
