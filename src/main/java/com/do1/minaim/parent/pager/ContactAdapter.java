package com.do1.minaim.parent.pager;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 通讯录部门列表适配器，绑定方式同SimpleAdapterAdvance
 */
public class ContactAdapter extends SimpleAdapterAdvance {

	public ContactAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
