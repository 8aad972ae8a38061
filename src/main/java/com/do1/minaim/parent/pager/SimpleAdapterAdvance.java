package com.do1.minaim.parent.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 把Map列表的值绑定到条目布局的控件上：TextView显示文字(null显示为空)，ImageView显示资源图片，Checkable设置选中
 */
public class SimpleAdapterAdvance extends BaseAdapter {

	private LayoutInflater inflater;

	private List<? extends Map<String, ?>> data;

	private int resource;

	private String[] from;

	private int[] to;

	public SimpleAdapterAdvance(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		Map<String, ?> item = data.get(position);
		for (int i = 0; i < to.length && i < from.length; i++) {
			View v = view.findViewById(to[i]);
			Object value = item.get(from[i]);
			if (v instanceof Checkable && value instanceof Boolean) {
				((Checkable) v).setChecked((Boolean) value);
			} else if (v instanceof TextView) {
				((TextView) v).setText(value == null || "null".equals(value.toString()) ? "" : value.toString());
			} else if (v instanceof ImageView && value instanceof Integer) {
				((ImageView) v).setImageResource((Integer) value);
			}
		}
		return view;
	}
}
