package com.do1.minaim.activity.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ImageViewTool;

import java.util.List;
import java.util.Map;

/**
 * 任务讨论区适配器
 */
public class DiscussListAdapter extends BaseAdapter {
	List<Map<String, Object>> list;
	Context context;
	String logoBaseUrl;
	LayoutInflater inflater;

	public DiscussListAdapter(Context context, List<Map<String, Object>> list, String logoUrl) {
		this.list = list;
		this.context = context;
		this.logoBaseUrl = logoUrl;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 追加下一页讨论
	 */
	public void update(List<Map<String, Object>> newList) {
		if (newList != null) {
			list.addAll(newList);
			this.notifyDataSetChanged();
		}
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = inflater.inflate(R.layout.task_item, null);
			hold.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			hold.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			hold.content = (TextView) convertView.findViewById(R.id.content);
			hold.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = list.get(position);
		String url = logoBaseUrl + map.get("userId") + ".jpg";
		ImageViewTool.getAsyncImageBg(url, hold.headImage, R.drawable.logo_default, true);
		hold.nameTxt.setText(valueOf(map.get("personName")));
		hold.content.setText(EmojiUtil.nameExchangeImage(valueOf(map.get("content"))));
		hold.date.setText(valueOf(map.get("createTime")));
		return convertView;
	}

	private String valueOf(Object value) {
		return value == null ? "" : value.toString();
	}

	class ViewHolder {
		ImageView headImage;
		TextView nameTxt;
		TextView content;
		TextView date;
	}
}
