package com.norromex.libview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.norromex.show.sdk.R;

import unnamed.ScrollAnimation;

/**
 * 横向的标签列表：子项由适配器生成，选中项高亮并滚动到可见处
 */
public class CustomHorizontalListView extends LinearLayout {
	private HorizontalScrollView scrollView;
	private LinearLayout itemContainer;
	private BaseAdapter adapter;
	private int focusIndex = 0;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadChildViews();
		}

		@Override
		public void onInvalidated() {
			reloadChildViews();
		}
	};

	public CustomHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sticker_view_custom_horizontal_listview, this, true);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		itemContainer = (LinearLayout) scrollView.getChildAt(0);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataObserver);
		this.adapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		reloadChildViews();
	}

	public void setFocusIndex(int index) {
		focusIndex = index;
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	private void reloadChildViews() {
		itemContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, itemContainer);
			if (child == null)
				continue;
			child.setBackgroundResource(i == focusIndex ? R.drawable.sticker_tab_selected
					: R.drawable.sticker_tab_bg);
			itemContainer.addView(child);
		}
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollToFocus();
			}
		});
	}

	private void scrollToFocus() {
		View child = itemContainer.getChildAt(focusIndex);
		if (child == null)
			return;
		int startX = scrollView.getScrollX();
		int endX = startX;
		if (child.getLeft() < startX) {
			endX = child.getLeft();
		} else if (child.getRight() > startX + scrollView.getWidth()) {
			endX = child.getRight() - scrollView.getWidth();
		}
		if (endX != startX) {
			ScrollAnimation animation = new ScrollAnimation(scrollView, startX, endX);
			animation.setDuration(200);
			scrollView.startAnimation(animation);
		}
	}
}
