package com.do1.minaim.parent.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 包装一个Adapter，每个条目生成后交给ItemViewHandler再处理
 */
public class BaseAdapterWrapper extends BaseAdapter {

	/** 条目处理 */
	public interface ItemViewHandler {
		void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent);
	}

	private BaseAdapter adapter;

	private ItemViewHandler handler;

	public BaseAdapterWrapper(BaseAdapter adapter, ItemViewHandler handler) {
		this.adapter = adapter;
		this.handler = handler;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				BaseAdapterWrapper.super.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				BaseAdapterWrapper.super.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		if (handler != null) {
			handler.handleItemView(this, position, view, parent);
		}
		return view;
	}

	/** 被包装的Adapter也一起刷新 */
	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
}
