/*
 * Lists industries fetched from the server and returns the tapped one to the calling screen.
 * fillData posts request 1; onExecuteSuccess reads the "industry" array into datalist and initList
 * shows it, or the empty text when nothing came back. A tap finishes with result 201 carrying the
 * item's code, busi "industry" and busifrom "2", which ContactActivity uses to filter its list.
 * The left image and the back key both finish with 202, which ContactActivity treats as clearing
 * any active filter.
 */
package com.do1.minaim.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactBusi extends BaseActivity implements BaseAdapterWrapper.ItemViewHandler {

	private Context context;
	private ListView listview;
	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	private BaseAdapterWrapper mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_stage);
		context = this;
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "","行业", 0, "", this, null);
		initItems();
		fillData();
	}

	public void fillData() {
		String url = Constants.getXyhUrl(getString(R.string.my_busi), context);
		// Sends an empty parameter map; the reply arrives in onExecuteSuccess under request id 1.
		asyncPostJson(1, url, new HashMap<String, Object>());
	}

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes datalist directly because the list view has no header rows.
			String code = datalist.get(position).get("code").toString();
			Intent data = new Intent();
			data.putExtra("code", code);
			data.putExtra("busi", "industry");
			data.putExtra("busifrom", "2");
			// 201 with busifrom "2" lets the caller filter by industry and later reopen this
			// screen from its back button.
			setResult(201, data);
			finish();
		}
	};

	void initItems() {
		listview = aq.id(R.id.listview).getListView();
		listview.setOnItemClickListener(itemclick);
	}

	void initList() {
		// The adapter is built on the first non-empty result and later results only call
		// notifyDataSetChanged.
		if (datalist != null && datalist.size() > 0) {
			aq.id(R.id.listview).visible();
			aq.id(R.id.nullText).gone();
			if (mAdapter == null) {
				String[] from = { "desc" };
				int[] to = { R.id.name };
				// Each row shows only the item's "desc" value in the name field.
				SimpleAdapterAdvance adapter = new SimpleAdapterAdvance(context, datalist, R.layout.busi_list_item, from, to);
				mAdapter = new BaseAdapterWrapper(adapter, this);
				listview.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			aq.id(R.id.listview).gone();
			aq.id(R.id.nullText).visible();
		}
	}

	@Override
	protected void onExecuteSuccess(int requestId, ResultObject resultObject) {
		// A failed result leaves datalist and the screen unchanged.
		if (resultObject.isSuccess()) {
			datalist = JsonUtil.jsonArray2List(resultObject.getDataMap().get("industry").toString());
			initList();
		}
	}

	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {

	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.leftImage) {
			Intent intent1 = new Intent();
			setResult(202, intent1);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes with 202 before the default key handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent1 = new Intent();
			setResult(202, intent1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
