/*
 * Base list screen that loads the next page when the user drags upward while the last row is
 * visible. Touch events record the finger's vertical direction, and scroll callbacks track whether
 * the last row is showing. When a touch-scroll starts with both conditions true, no load running
 * and the adapter reporting more data, it marks a load as running and asks the adapter for the
 * next page. onHttpOK passes non-image results to the adapter and clears the running flag.
 * bindAdapter and getListView must be called first to attach the adapter and listeners.
 */
package cn.com.do1.dqdp.android.control;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.do1.dqdp.android.common.Pager;
import cn.com.do1.dqdp.android.data.IDataBundler;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.ImageParser;
import cn.com.do1.dqdp.android.data.dqdp.DataReqListAdapter;

import java.util.Collection;
import java.util.List;

public abstract class DataReqListActivity extends BaseListActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		View.OnTouchListener {
	private DataReqListAdapter reqListAdapter;// 列表适配器
	private boolean isLastRow = false;// 是否已滚动到最后一行
	private boolean isUpdateRunning = false;// 是否正在加载下一页，加载中不再重复发起请求

	/**
	 * Zero means no earlier touch point, so the next touch only records Y and resets isLastRow.
	 */
	private float _dqdp_lastPointY = 0;
	private boolean flipUP = false;

	public void bindAdapter(DataReqListAdapter reqListAdapter,
			DataReqListActivity activity) {
		this.reqListAdapter = reqListAdapter;
		this.reqListAdapter.setActivity(activity);
	}

	@Override
	public void onHttpOK(IDataBundler dataBundler, IDataParser dataParser)
			throws Exception {
		Log.d("dqdp-android", this.getClass().getName() + "收到onHttpOK消息");
		if (dataParser instanceof ImageParser) {
			super.onHttpOK(dataBundler, dataParser);
		} else {
			Object dataList = dataParser.getAvalibelData();
			if (dataList == null) {
				onEmptyResult();
			} else if (dataList instanceof Pager) {
				Pager p = (Pager) dataList;
				if (p.getPageData() == null
						|| p.getPageData().isEmpty()) {
					onEmptyResult();
				} else
					reqListAdapter.setPager((Pager) dataList);
			} else if (dataList instanceof Collection) {
				@SuppressWarnings("rawtypes")
				Collection list = (Collection) dataList;
				if (list.isEmpty()) {
					onEmptyResult();
				} else
					reqListAdapter.setDataList((List) dataList);
			}
		}
		// The flag is cleared after every response, including image and empty ones, so a later
		// drag can request again.
		setUpdateRunning(false);
	}

	public boolean isUpdateRunning() {
		return isUpdateRunning;
	}

	public void setUpdateRunning(boolean isUpdateRunning) {
		this.isUpdateRunning = isUpdateRunning;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (_dqdp_lastPointY == 0) {
			isLastRow = false;
			_dqdp_lastPointY = event.getY();
		} else {
			// Y falling means the finger moves up; for example, 300 to 250 gives -50, so flipUP
			// becomes true.
			if (event.getY() - _dqdp_lastPointY < 0)
				flipUP = true;
			else
				flipUP = false;
			_dqdp_lastPointY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (isLastRow && flipUP && !isUpdateRunning
					&& reqListAdapter.hasMoreData()) {
				// isLastRow is cleared and the flag is set before the request, so another drag
				// during the load does not request the same page twice.
				isLastRow = false;
				setUpdateRunning(true);
				reqListAdapter.addPage();
				reqListAdapter.updatePageData();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 10, visible 5 and total 15 means the last row is visible; a total of
		// 0 is excluded so an empty list never triggers paging.
		isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount)
				&& totalItemCount > 0 && !isUpdateRunning;
	}

	public ListView getListView(int id) {
		ListView lv = (ListView) this.findViewById(id);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(this);
		lv.setOnTouchListener(this);
		return lv;
	}
}
