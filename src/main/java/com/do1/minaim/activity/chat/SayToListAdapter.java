/*
 * Renders one row per group member with an avatar, a name and a checkbox. The checked state is
 * kept in a static map keyed by row position, which SayToChooseActivity reads and writes directly.
 * Each new adapter replaces that map and fills it with false for every row.
 */
package com.do1.minaim.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.parent.util.ImageViewTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回复给某人适配器
 * 
 */
public class SayToListAdapter extends BaseAdapter implements View.OnClickListener {
	List<Map<String, Object>> list;
	Context context;
	String logoBaseUrl;
	LayoutInflater inflater;
	/** 用来控制CheckBox的选中状况 */
	private static HashMap<Integer, Boolean> isSelected;
	String content;

	public SayToListAdapter(Context context, List<Map<String, Object>> list, String logoUrl, String contentstr) {
		this.list = list;
		this.context = context;
		this.logoBaseUrl = logoUrl;

		// A fresh map for each adapter means positions from an earlier list never carry over.
		isSelected = new HashMap<Integer, Boolean>();
		inflater = LayoutInflater.from(context);
		content = contentstr;
		initDate();
	}

	// 初始化isSelected的数据
	private void initDate() {
		// One false entry per row, so positions 0 to size-1 are always present when the activity
		// loops over the map.
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	/**
	 * Only the row data is swapped here; the selection map keeps the entries made for the previous
	 * list.
	 */
	public void update(List<Map<String, Object>> list) {
		this.list = list;
		if (list != null) {
			this.notifyDataSetChanged();
		}
	}

	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = inflater.inflate(R.layout.say_to_choose_item, null);
			hold.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			hold.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			hold.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		// For example, a base URL ending in "/logo/" and userId 42 gives ".../logo/42.jpg"; the
		// default logo shows while it loads.
		String url = logoBaseUrl + list.get(position).get("userId") + ".jpg";
		ImageViewTool.getAsyncImageBg(url, hold.headImage, R.drawable.logo_default, true);
		String name = list.get(position).get("personName").toString();
		hold.nameTxt.setText(name);
		// The checkbox is set from the message content, not from the selection map, so a member
		// already mentioned as "@name" always appears checked, even on recycled rows.
		if (content.contains("@" + name)) {
			hold.checkBox.setChecked(true);
		} else {
			hold.checkBox.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView headImage;
		TextView nameTxt;
		CheckBox checkBox;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		SayToListAdapter.isSelected = isSelected;
	}

}
