package com.do1.minaim.activity.together.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.do1.minaim.R;
import com.do1.minaim.activity.common.adapter.NativeImageLoader;
import com.do1.minaim.parent.util.DensityUtil;

import java.util.List;

/**
 * 扎堆分享的图片表格
 */
public class TogetherSharePicAdapter extends BaseAdapter {
	Context context;
	List<String> list;
	Handler handler;
	LayoutInflater inflater;
	Point mPoint;

	public TogetherSharePicAdapter(Context context, List<String> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		int size = DensityUtil.dip2px(context, 70);
		mPoint = new Point(size, size);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.together_image_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		NativeImageLoader.getInstance().loadInto(context, imageView, list.get(position), mPoint, R.drawable.logo_default, parent);
		return convertView;
	}
}
