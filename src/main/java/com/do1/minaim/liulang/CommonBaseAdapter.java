package com.do1.minaim.liulang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器：按条目模板生成View后交给子类填充
 */
public abstract class CommonBaseAdapter extends BaseAdapter {

	protected Context context;

	protected List<Map<String, Object>> listMap;

	private int itemTemplateId;

	public CommonBaseAdapter(Context context, List<Map<String, Object>> listMap, int itemTemplateId) {
		this.context = context;
		this.listMap = listMap;
		this.itemTemplateId = itemTemplateId;
	}

	@Override
	public int getCount() {
		return listMap == null ? 0 : listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemTemplateId, parent, false);
		}
		return creatView(position, convertView, parent);
	}

	/** 填充条目 */
	protected abstract View creatView(int position, View convertView, ViewGroup parent);
}
