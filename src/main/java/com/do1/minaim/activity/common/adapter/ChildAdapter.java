package com.do1.minaim.activity.common.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.do1.minaim.R;
import com.do1.minaim.activity.common.PicCommonChooseDetailActivity;
import com.do1.minaim.parent.util.DensityUtil;
import com.do1.minaim.parent.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册内图片适配器：点选图片，最多选maxChoose张
 */
public class ChildAdapter extends BaseAdapter {
	private List<ImageChildBean> list;
	private int maxChoose;
	private GridView mGridView;
	private LayoutInflater mInflater;
	private Context context;
	private Point mPoint;

	public ChildAdapter(Context context, List<ImageChildBean> list, int maxChoose, GridView mGridView) {
		this.context = context;
		this.list = list;
		this.maxChoose = maxChoose;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
		int size = DensityUtil.dip2px(context, 100);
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

	/**
	 * 选中的图片，按列表顺序
	 */
	public List<ImageChildBean> getSelectItems() {
		List<ImageChildBean> selectItems = new ArrayList<ImageChildBean>();
		for (ImageChildBean bean : list) {
			if (bean.isSelected()) {
				selectItems.add(bean);
			}
		}
		return selectItems;
	}

	/**
	 * 按传入图片的选中状态更新列表(按路径对应，列表本身不替换)
	 */
	public void updateList(List<ImageChildBean> updateList) {
		for (ImageChildBean update : updateList) {
			for (ImageChildBean bean : list) {
				if (bean.getPicPath() != null && bean.getPicPath().equals(update.getPicPath())) {
					bean.setSelected(update.isSelected());
				}
			}
		}
		notifyChoose();
	}

	/** 刷新表格和已选图片栏 */
	private void notifyChoose() {
		notifyDataSetChanged();
		if (context instanceof PicCommonChooseDetailActivity) {
			((PicCommonChooseDetailActivity) context).refreshViewScrollView();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pic_choose_item, null);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.child_image);
			viewHolder.mCheckView = convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ImageChildBean bean = list.get(position);
		String path = bean.getPicPath();
		viewHolder.mCheckView.setSelected(bean.isSelected());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bean.isSelected() && getSelectItems().size() >= maxChoose) {
					ToastUtil.showShortMsg(context, "最多只能选择" + maxChoose + "张图片");
					return;
				}
				bean.setSelected(!bean.isSelected());
				viewHolder.mCheckView.setSelected(bean.isSelected());
				notifyChoose();
			}
		});

		NativeImageLoader.getInstance().loadInto(context, viewHolder.mImageView, path, mPoint, R.drawable.load_fail_hor, mGridView);
		return convertView;
	}

	static class ViewHolder {
		ImageView mImageView;
		View mCheckView;
	}
}
