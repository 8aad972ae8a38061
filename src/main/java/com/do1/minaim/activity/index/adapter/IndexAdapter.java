/*
 * Adapts a list of conversation maps to list rows, showing exactly one of three logo views in each
 * row, chosen by the map's isGroup value. Rows are recycled through a ViewHolder stored as a keyed
 * tag, and logos load asynchronously through ImageViewTool or, for groups, through
 * LogoUtil.indexFillImage. The context must be the IndexActivity for service and person rows,
 * because it is cast to get their logo URLs.
 */
package com.do1.minaim.activity.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.index.IndexActivity;
import com.do1.minaim.activity.index.LogoUtil;
import com.do1.minaim.parent.util.ImageViewTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexAdapter extends BaseAdapter {
	/**
	 * The caller's list is used directly rather than copied, so changes to it show up on the next
	 * getView.
	 */
	List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	int layoutResourceId;
	Context context;

	public IndexAdapter(Context context, List<Map<String, Object>> listMap,
			int layoutResourceId) {
		this.listMap = listMap;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
	}

	public int getCount() {
		return this.listMap.size();
	}

	public Map<String, Object> getItem(int position) {
		return this.listMap.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not stay stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView date;
		public TextView content;
		public TextView unreads;
		public ImageView logoPersion;
		public ImageView logoGroup;
		public ImageView logoService;
		public LinearLayout showLayout;
		public ImageView loadImage;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					this.layoutResourceId, null);

			viewHolder.name = ((TextView) convertView
					.findViewById(R.id.name));
			viewHolder.date = ((TextView) convertView
					.findViewById(R.id.date));
			viewHolder.content = ((TextView) convertView
					.findViewById(R.id.content));
			viewHolder.unreads = ((TextView) convertView
					.findViewById(R.id.unreads));
			viewHolder.logoPersion = ((ImageView) convertView
					.findViewById(R.id.logo_persion));
			viewHolder.logoGroup = ((ImageView) convertView
					.findViewById(R.id.logo_group));
			viewHolder.logoService = ((ImageView) convertView
					.findViewById(R.id.logo_service));
			viewHolder.showLayout = ((LinearLayout) convertView
					.findViewById(R.id.showLayout));
			viewHolder.loadImage = ((ImageView) convertView
					.findViewById(R.id.loadImage));

			// The holder is stored under key -1 and read back with the same key below, so the two
			// keys must match.
			convertView.setTag(-1, viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag(-1);
		// Each map needs a targetId, whose toString() gives the id; a missing key throws.
		String targetId = listMap.get(position).get("targetId").toString();
		// isGroup is compared as a string: "3" means a service row and "1" a group row. Any value
		// that is not the string "3" or "1", including a non-string 3, falls through to the person
		// logo.
		if("3".equals(listMap.get(position).get("isGroup"))){
			// All three visibilities are set on every bind because a recycled row keeps the
			// settings of the row it last showed.
			viewHolder.logoService.setVisibility(View.VISIBLE);
			viewHolder.logoPersion.setVisibility(View.GONE);
			viewHolder.logoGroup.setVisibility(View.GONE);			
			String url = ((IndexActivity) context).getPublicLogo(targetId);
			ImageViewTool.getIndexAsyncImageBg(url,
					viewHolder.logoService,0,true,8,false);
		}else{
			if("1".equals(listMap.get(position).get("isGroup"))){
				viewHolder.logoService.setVisibility(View.GONE);
				viewHolder.logoPersion.setVisibility(View.GONE);
				viewHolder.logoGroup.setVisibility(View.VISIBLE);				
				LogoUtil.indexFillImage((Activity) context,targetId,
						viewHolder.logoGroup);
			} else {
				viewHolder.logoService.setVisibility(View.GONE);
				viewHolder.logoPersion.setVisibility(View.VISIBLE);
				viewHolder.logoGroup.setVisibility(View.GONE);				
				String url = ((IndexActivity) context)
						.getUserLogoUrl(targetId);
				ImageViewTool.getIndexAsyncImageBg(url,
						viewHolder.logoPersion,0,true,8,false);
			}
		}
		return convertView;
	}
}
