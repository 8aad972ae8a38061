package com.do1.minaim.activity.common.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.parent.util.DensityUtil;

import java.util.List;

/**
 * 相册列表适配器：封面、文件夹名、图片数
 */
public class GroupAdapter extends BaseAdapter {
	private List<ImageBean> list;
	private ListView mListView;
	private LayoutInflater mInflater;
	private Context context;
	private Point mPoint;

	public GroupAdapter(Context context, List<ImageBean> list, ListView mListView) {
		this.context = context;
		this.list = list;
		this.mListView = mListView;
		mInflater = LayoutInflater.from(context);
		int size = DensityUtil.dip2px(context, 60);
		mPoint = new Point(size, size);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pic_package_list_item, null);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.name);
			viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageBean mImageBean = list.get(position);
		String path = mImageBean.getTopImagePath();
		viewHolder.mTextViewTitle.setText(mImageBean.getFolderName());
		viewHolder.mTextViewCounts.setText(Integer.toString(mImageBean.getChildPicList().size()));
		NativeImageLoader.getInstance().loadInto(context, viewHolder.mImageView, path, mPoint, R.drawable.load_fail_hor, mListView);
		return convertView;
	}

	static class ViewHolder {
		ImageView mImageView;
		TextView mTextViewTitle;
		TextView mTextViewCounts;
	}
}
