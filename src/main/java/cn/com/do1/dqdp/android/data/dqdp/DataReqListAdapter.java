/*
 * Loads list rows by handing a bound IDataSource, IDataBundler and IDataParser to the activity's
 * runHttpReq, either reloading the list or asking for a further page. The three processors must be
 * bound first, directly or by interface id through the hosting BaseActivity, because runReq uses
 * them as they stand. The convenience overloads bind, set the item class and start the load in one
 * call.
 */
package cn.com.do1.dqdp.android.data.dqdp;

import cn.com.do1.dqdp.android.common.IlistItem;
import cn.com.do1.dqdp.android.control.BaseActivity;
import cn.com.do1.dqdp.android.data.BaseListAdapter;
import cn.com.do1.dqdp.android.data.IDataBundler;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.IDataSource;

public class DataReqListAdapter extends BaseListAdapter {
	IDataSource ds;
	IDataBundler db;
	IDataParser dp;

	/**
	 * 绑定数据获取用的ds,db,dp
	 * 
	 * @param ds
	 * @param db
	 * @param dp
	 */
	public void bindDataProcesser(IDataSource ds, IDataBundler db, IDataParser dp) {
		this.ds = ds;
		this.db = db;
		this.dp = dp;
	}

	/**
	 * 绑定数据获取用的ds,db,dp
	 * 
	 * @param interfaceId
	 * @param activity
	 */
	public void bindDataProcesser(String interfaceId, BaseActivity activity) {
		ds = activity.getDataSourceById(interfaceId);
		db = activity.getDataBundlerById(interfaceId);
		dp = activity.getDataParserById(interfaceId);
	}

	@Override
	public void updateData() {
		// Append is cleared here and set in updatePageData, so the base class can tell a full
		// reload from a next-page load.
		super.setAppend(false);
		runReq();
	}

	public void updatePageData() {
		super.setAppend(true);
		runReq();
	}

	private void runReq() {
		// 分页需要请求获取的目标页的页码
		if (super.getPageName() != null) {
			ds.bindParam(super.getPageName(), String.valueOf(super.getPageIndex()));
		}
		super.getActivity().runHttpReq(ds, db, dp);
		super.updateData();
	}

	/**
	 * 是否还有下一页数据
	 */
	public boolean hasMoreData() {
		// False while no pager exists; otherwise index 3 of 5 total pages gives true, index 5 of 5
		// gives false.
		return super.getPager() != null && getPageIndex() < getPager().getTotalPages();
	}

	/**
	 * 更新分页数据
	 * 
	 * @param dsId
	 * @param itemHolderClz
	 * @param pageName
	 */
	public void updatePageData(String dsId, Class<? extends IlistItem> itemHolderClz, String pageName) {
		// The processors are looked up again by id on every call, so successive calls may switch
		// interface ids.
		bindDataProcesser(dsId, getActivity());
		bindItemClass(itemHolderClz);
		setPageName(pageName);
		updatePageData();
	}

	/**
	 * 更新非分页数据
	 * 
	 * @param dsId
	 * @param itemHolderClz
	 */
	public void updateData(String dsId, Class<? extends IlistItem> itemHolderClz) {
		bindDataProcesser(dsId, getActivity());
		bindItemClass(itemHolderClz);
		updateData();
	}
}
