package com.do1.minaim.parent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新的容器：内部ScrollView滚到顶部后继续下拉，松开时开始刷新
 */
public class TryRefreshableView extends LinearLayout {

	/** 状态：普通 */
	private static final int STATE_NORMAL = 0;
	/** 状态：下拉中 */
	private static final int STATE_PULL = 1;
	/** 状态：刷新中 */
	public static final int STATE_REFRESHING = 4;

	/** 刷新监听 */
	public interface RefreshListener {
		void onRefresh();
	}

	/** 内部的ScrollView */
	public ScrollView sv;

	/** 当前状态 */
	public int mRefreshState = STATE_NORMAL;

	private RefreshListener refreshListener;

	private float downY = -1;

	/** 下拉多少像素后刷新 */
	private int threshold;

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 刷新结束 */
	public void finishRefresh() {
		mRefreshState = STATE_NORMAL;
		setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mRefreshState != STATE_REFRESHING
				&& (sv == null || sv.getScrollY() == 0) && ev.getY() - downY > 10) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshState == STATE_REFRESHING || downY < 0) {
			return super.onTouchEvent(ev);
		}
		float dy = ev.getY() - downY;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mRefreshState = STATE_PULL;
			setPadding(getPaddingLeft(), (int) Math.max(0, dy / 2), getPaddingRight(), getPaddingBottom());
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			downY = -1;
			if (dy / 2 >= threshold && refreshListener != null) {
				mRefreshState = STATE_REFRESHING;
				refreshListener.onRefresh();
			} else {
				finishRefresh();
			}
		}
		return true;
	}
}
