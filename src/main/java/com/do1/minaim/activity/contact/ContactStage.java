/*
 * Lets the user pick an organisation node from a list and returns the choice to the caller. The
 * nodes for uservo.orgId are read from the local database into a static list shown by nodeName.
 * Tapping a row returns its nodeId with busifrom "1" and result code 200. The back button or back
 * key returns 202 with no extras.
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
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactStage extends BaseActivity implements BaseAdapterWrapper.ItemViewHandler{
	private ListView listview;
	/**
	 * Static, so it outlives this activity; it is queried only when null or empty, and later
	 * openings reuse the first loaded list.
	 */
	private static List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	private BaseAdapterWrapper mAdapter;
	private Context context;
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener()
	{
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
        {
        	// The position indexes datalist directly, so each row map must contain "nodeId", or
        	// toString throws.
        	String nodeId =datalist.get(position).get("nodeId").toString();
        	Intent data = new Intent();
			data.putExtra("nodeId", nodeId);
			data.putExtra("busifrom", "1");
			setResult(200, data);
			finish();
        }

    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_stage);
		context = this;
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "期别", 0, "",this, null);
		initItems();
	}

	@SuppressWarnings("unchecked")
	void initItems() {
		aq.id(R.id.progressLayout).visible();
		listview = aq.id(R.id.listview).getListView();
		listview.setOnItemClickListener(itemclick);
		// An empty result from queryOrgNode leaves the list empty, so the query runs again on the
		// next opening.
		if (datalist == null || datalist.size() == 0) {
			datalist = Constants.dbManager.queryOrgNode(uservo.orgId);
		}
		String[] from = { "nodeName" };
		int[] to = { R.id.name };
		// Binds only the "nodeName" value of each row to R.id.name in stage_list_item.
		SimpleAdapterAdvance adapter = new SimpleAdapterAdvance(context,datalist, R.layout.stage_list_item, from, to);
		mAdapter=new BaseAdapterWrapper(adapter,this);
		listview.setAdapter(mAdapter);
		aq.id(R.id.progressLayout).gone();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftImage) {
			Intent data = new Intent();
			setResult(202, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent data = new Intent();
			setResult(202, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handleItemView(BaseAdapter adapter, final int position,final View itemView, ViewGroup parent) {
	}

}
