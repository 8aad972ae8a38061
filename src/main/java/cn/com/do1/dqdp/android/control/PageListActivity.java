/*
 * Routes a finished HTTP result into the list adapter set by bindAdapter: a Pager with page data
 * goes to setPager, and a non-empty collection goes to setDataList. A null result, an empty pager
 * or an empty collection calls onEmptyResult, and ImageParser results go to the base class.
 * bindAdapter must run before results arrive.
 */
package cn.com.do1.dqdp.android.control;

import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.do1.dqdp.android.common.Pager;
import cn.com.do1.dqdp.android.data.IDataBundler;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.ImageParser;
import cn.com.do1.dqdp.android.data.dqdp.DataReqListAdapter;

import java.util.Collection;
import java.util.List;

/**
 * <PRE>
 * 此类用来为ListView更新分页数据，结果为Pager时按分页设置，结果为集合时直接设置列表数据。
 * </PRE>
 * 
 */
public abstract class PageListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private DataReqListAdapter reqListAdapter;
	
	/**
	 * 绑定用于更新列表数据的适配器
	 * 
	 * @param listAdapter
	 * @param parent
	 */
	public void bindAdapter(DataReqListAdapter listAdapter,
			BaseListActivity parent) {
		this.reqListAdapter = listAdapter;
		reqListAdapter.setActivity(parent);
	}

	@Override
	public void onHttpOK(IDataBundler bundler, IDataParser dataParser)
			throws Exception {
		Log.d("dqdp-android", this.getClass().getName() + "收到onHttpOK消息");
		if (dataParser instanceof ImageParser) {
			super.onHttpOK(bundler, dataParser);
		} else {
			Object data = dataParser.getAvalibelData();
			if (data == null) {
				onEmptyResult();
			} else if (data instanceof Pager) {
				Pager dp = (Pager) data;
				if (dp.getPageData() != null && !dp.getPageData().isEmpty()) {
					this.reqListAdapter.setPager((Pager) data);
				} else {
					onEmptyResult();
				}
			} else if (data instanceof Collection) {
				Collection list = (Collection) data;
				if (list.isEmpty()) {
					onEmptyResult();
				} else {
					// The non-empty collection must also be a List, or this cast fails.
					this.reqListAdapter.setDataList((List) data);
				}
			}
		}
	}

	/**
	 * Registers this activity as the item-click listener of the found ListView.
	 */
	public ListView getListView(int viewId) {
		ListView lv = (ListView) this.findViewById(viewId);
		lv.setOnItemClickListener(this);
		return lv;
	}
}
