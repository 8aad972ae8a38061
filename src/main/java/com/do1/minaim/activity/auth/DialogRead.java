package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogRead extends Dialog implements android.view.View.OnClickListener {
	public Context context;
	public List<Map<String, Object>> readlist = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> unreadlist = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	public ListView listview;
	public BaseAdapterWrapper mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_read);
		listview = (ListView) findViewById(R.id.listview);
		findViewById(R.id.tab1).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);

		((Button) findViewById(R.id.tab1)).setText("已读(" + readlist.size() + ")人");
		((Button) findViewById(R.id.tab2)).setText("未读(" + unreadlist.size()
				+ ")人");

		list.clear();
		list.addAll(readlist);
		updateList();
	}

	public void setList() {
		String[] names = { "personName", "readTime" };
		int[] ids = { R.id.name, R.id.date };
		if (mAdapter == null) {
			SimpleAdapterAdvance simpleAdapter = new SimpleAdapterAdvance(
					context, list, R.layout.dialog_read_item, names, ids);
			mAdapter = new BaseAdapterWrapper(simpleAdapter, viewHandler);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	BaseAdapterWrapper.ItemViewHandler viewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		@Override
		public void handleItemView(final BaseAdapter adapter, final int pos,
				final View v, final ViewGroup parent) {
			TextView tv = (TextView) v.findViewById(R.id.date);
			String dates = list.get(pos).get("readTime") + "";
			if (dates.length() > 5) {
				tv.setText(dates.substring(5, dates.length()));
			}
			String url = Constants.FILE_SERVER_URL
					+ context.getString(R.string.headlogo_url)
					+ list.get(pos).get("userId").toString() + ".jpg";
			ImageView iv = (ImageView) v.findViewById(R.id.logo);
			ImageViewTool.getAsyncImageBg(url, iv, R.drawable.logo_default,
					true);
		}
	};

	public void updateList() {
		if (list.size() == 0) {
			listview.setVisibility(View.GONE);
			findViewById(R.id.nullText).setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.VISIBLE);
			findViewById(R.id.nullText).setVisibility(View.GONE);
			setList();
		}
	}

	public DialogRead(Context context) {
		super(context);
		this.context = context;
	}

	public DialogRead(Context context, int theme,
			List<Map<String, Object>> readlist,
			List<Map<String, Object>> unreadlist) {
		super(context, theme);
		this.context = context;
		this.readlist.clear();
		this.unreadlist.clear();
		if (readlist != null) {
			this.readlist = readlist;
		}
		if (unreadlist != null) {
			this.unreadlist = unreadlist;
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.tab1) {
			findViewById(R.id.tab1).setBackgroundResource(
					R.drawable.tab1_dialog_hover);
			findViewById(R.id.tab2).setBackgroundResource(
					R.drawable.btn_tab2_dialog);
			list.clear();
			list.addAll(readlist);
			updateList();
		} else if (i == R.id.tab2) {
			findViewById(R.id.tab1).setBackgroundResource(
					R.drawable.btn_tab1_dialog);
			findViewById(R.id.tab2).setBackgroundResource(
					R.drawable.tab2_dialog_hover);
			list.clear();
			list.addAll(unreadlist);
			updateList();
		} else if (i == R.id.sure) {
			dismiss();
		}
	}
}
