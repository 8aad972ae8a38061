/*
 * A ListView with a pull-down header for refreshing and a pull-up footer for loading more, both
 * driven by its own touch tracking. onTouch records the finger's Y positions and direction,
 * replays scroll states, and on finger lift asks the adapter (a DataReqListAdapter, possibly
 * wrapped) for the next page or for page 1. onScroll keeps isFirstRow and isLastRow current.
 * onScrollStateChanged shows the header or footer once a drag at a list edge passes 10 pixels.
 * isUpdateRunning is set when a request starts and cleared in handleDataChanged, and it blocks
 * further requests until then.
 */
package cn.com.do1.dqdp.android.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.dqdp.android.data.BaseListAdapter;
import cn.com.do1.dqdp.android.data.dqdp.DataReqListAdapter;

@TargetApi(Build.VERSION_CODES.BASE)
public class PageListView extends ListView implements IDqdpComponent,AbsListView.OnScrollListener,View.OnTouchListener{
	/**
	 * Kept so the header and footer views can be built lazily.
	 */
	private Context context;
	private LinearLayout footerView;
	private View headerView;
	/**
	 * onScroll sets isLastRow when the last row is in view and isFirstRow when the first row is;
	 * both are false while an update runs.
	 */
	private boolean isLastRow=false;
	private boolean isUpdateRunning = false;
	private boolean isFirstRow=true;

	/**
	 * A value of 0 means "not recorded". _dqdp_lastPointY is the previous event's Y and startY is
	 * the drag origin for the 10-pixel threshold. flipUP and flipDown hold the last nonzero
	 * direction.
	 */
	private float _dqdp_lastPointY=0;
	private boolean flipUP=false;
	private boolean flipDown=false;
	private float startY=0;
	
	private BaseComponent baseComponent;
	
	public PageListView(Context context) {
		super( context);
		this.baseComponent=new BaseComponent(context);
		init(context);
	}
	
	public PageListView(Context context, AttributeSet attrs) {
		super( context, attrs);
		this.baseComponent=new BaseComponent(context,attrs);
		init(context);
	}
	
	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.baseComponent=new BaseComponent(context,attrs,defStyle);
		init(context);
	}

	/**
	 * The header and footer are added before any adapter, so ListView wraps the adapter in a
	 * HeaderViewListAdapter. This view also registers itself as its own scroll and touch listener.
	 */
	public void init(Context context) {
		this.context=context;
		this.addHeaderView(getHeaderView());
		this.addFooterView(getFooterView());
		this.setOnScrollListener(this);
		this.setOnTouchListener(this);
		this.setSelection(1);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The single header occupies list position 0, and 1 is passed as the start position.
		if(adapter instanceof BaseListAdapter){
			((BaseListAdapter)adapter).setPositionStart(1);
		}
		super.setAdapter(adapter);
		// Both extra rows start hidden and only appear during a pull.
		hideFooter();
		hideHeader();
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public String[] getValues() {
		return new String[0];
	}

	@Override
	public void setValue(String value) {
	}

	@Override
	public void addValue(String value) {
		
	}

	@Override
	public BaseComponent getDqdpAttrs() {
		return baseComponent;
	}
	


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and up events both replay a fling state and then an idle state. Every other action
		// reports touch-scroll, which is the only state in which the header or footer can be
		// shown.
		boolean isTouchUp=(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_DOWN);
		if(isTouchUp){
			onScrollStateChanged((AbsListView)v,SCROLL_STATE_FLING);
			onScrollStateChanged((AbsListView)v,SCROLL_STATE_IDLE);
		}else{
			onScrollStateChanged((AbsListView)v,SCROLL_STATE_TOUCH_SCROLL);
		}
		
		if(startY==0){
			startY=event.getY();
		}
		if(_dqdp_lastPointY==0){
			_dqdp_lastPointY=event.getY();
		}else{
			// A zero move keeps the previous direction. Example: last Y 200 and now 190 gives -10,
			// so flipUP is true and flipDown is false.
			flipUP= (event.getY()-_dqdp_lastPointY) <0 || ((event.getY()-_dqdp_lastPointY)==0 && flipUP);
			flipDown= (event.getY()-_dqdp_lastPointY)>0 || ((event.getY()-_dqdp_lastPointY)==0 && flipDown);
			// Reversing direction while a prompt is visible hides it, which cancels that pull.
			if(flipUP && getHeaderView().getVisibility()==View.VISIBLE && event.getY()-_dqdp_lastPointY!=0){
					hideHeader();
			}
			if(flipDown && getFooterView().getVisibility()==View.VISIBLE && event.getY()-_dqdp_lastPointY!=0){
					hideFooter();
			}
			_dqdp_lastPointY=event.getY();
		}
		
		
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			//手指抬起时
			startY=0;
			DataReqListAdapter dataAdapter=null;
			// A ClassCastException is thrown unless the wrapped or direct adapter is a
			// DataReqListAdapter.
			if(getAdapter() instanceof HeaderViewListAdapter){
				dataAdapter=(DataReqListAdapter) ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter();
			}else{
				dataAdapter=(DataReqListAdapter)getAdapter();
			}
			// Loading the next page needs all of these: the last row visible, an upward drag, no
			// running update, more data, and the footer already shown by onScrollStateChanged.
			if(isLastRow && flipUP && !isUpdateRunning && dataAdapter.hasMoreData()){
				if(getFooterView().getVisibility()==View.VISIBLE){
					setUpdateRunning(true);
					dataAdapter.addPage();
					dataAdapter.updatePageData();
					hideFooter();
				}
				
			}
			// Refresh resets to page 1 and reloads, and it fires only if the header is already
			// visible.
			if(isFirstRow  && flipDown && !isUpdateRunning ){
				if(getHeaderView().getVisibility()==View.VISIBLE){
					setUpdateRunning(true);
					dataAdapter.setPageIndex(1);
					dataAdapter.updatePageData();
					hideHeader();
				}
			}
		}
		// The event still goes through normal ListView handling, so ordinary scrolling keeps
		// working.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		Log.d("dqdp",String.format("isfirst:%s,islast:%s,up:%s,down:%s,scrollState:%d",isFirstRow,isLastRow,flipUP,flipDown,scrollState));
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			DataReqListAdapter dataAdapter=null;
			if(getAdapter() instanceof HeaderViewListAdapter){
				dataAdapter=(DataReqListAdapter) ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter();
			}else{
				dataAdapter=(DataReqListAdapter)getAdapter();
			}
			// Example: startY 300 and last Y 285 differ by 15, which is over 10, and the finger is
			// above its start, so the footer appears. If the finger is back at or below its start,
			// startY moves to it and the threshold restarts.
			if(isLastRow && flipUP && !isUpdateRunning && dataAdapter.hasMoreData()){
				if(startY>_dqdp_lastPointY){
					if(getFooterView().getVisibility()==View.GONE && Math.abs(startY-_dqdp_lastPointY)>10){
						showFooter();
					}
				}else{
					startY=_dqdp_lastPointY;
				}
			}
			if(isFirstRow && flipDown  && !isUpdateRunning){
				// This mirrors the footer case: the header appears once the finger is more than 10
				// pixels below startY.
				if(Math.abs(startY-_dqdp_lastPointY)>10){
					if(startY<_dqdp_lastPointY){
						if(getHeaderView().getVisibility()==View.GONE){
							showHeader();
						}
					}else{
						startY=_dqdp_lastPointY;
					}
				}
			}
			break;
		}
	}
	
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The width spec uses no parent size. The height spec is exact for a positive layout
		// height and unspecified otherwise, which gives the view's natural size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	@Override
    protected void handleDataChanged() {
		// New adapter data ends the pending request and re-enables pulls.
		setUpdateRunning(false);
    	super.handleDataChanged();
    }
	
	private void hideFooter(){
		// A top padding of -60, the prompt's height, together with GONE takes the row out of the
		// layout.
		footerView.setPadding(0, -60, 0, 0);
		footerView.setVisibility(View.GONE);
	}
	
	private void hideHeader(){
		headerView.setPadding(0, headerView.getHeight() * -1, 0, 0);
		headerView.setPadding(0, -60, 0, 0);
		headerView.setVisibility(View.GONE);
	}
	
	private void showFooter(){
		footerView.setPadding(0, 0, 0, 0);
		footerView.setVisibility(View.VISIBLE);
	}
	
	private void showHeader(){
		headerView.setPadding(0, 0, 0, 0);
		headerView.setVisibility(View.VISIBLE);
	}

	public View getFooterView(){
		// The view is built once and cached, so init and the show and hide calls all act on the
		// same view.
		if(this.footerView!=null){
			return this.footerView;
		}
		TextView footer = new TextView(context);
		footer.setHeight(60);
		footer.setText("松开加载更多...");
		footer.setPadding(0, 10, 0, 10);
		/** 设定其高度 */
		footer.setLayoutParams(new ListView.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		LinearLayout lay=new LinearLayout(context);
		lay.addView(footer);
		this.footerView=lay;
		return this.footerView;
	}
	
	public View getHeaderView(){
		if(this.headerView!=null){
			return this.headerView;
		}
		TextView footer = new TextView(context);
		footer.setHeight(60);
		footer.setText("松开刷新...");
		footer.setPadding(0, 10, 0, 10);
		/** 设定其高度 */
		footer.setLayoutParams(new ListView.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		LinearLayout layout=new LinearLayout(context);
		layout.addView(footer);
		this.headerView=layout;
		return this.headerView;
	}

	public boolean isUpdateRunning() {
		return isUpdateRunning;
	}

	public void setUpdateRunning(boolean isUpdateRunning) {
		this.isUpdateRunning = isUpdateRunning;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		Log.d("dqdp",String.format("firstVisibleItem:%s,visibleItemCount:%s,totalItemCount:%s",firstVisibleItem,visibleItemCount,totalItemCount));
        // Example: first 8, visible 4 and total 12 gives 8+4==12, so the last row counts as
        // reached. The totals include the header and footer rows.
        this.isLastRow= (firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount > 0 && !isUpdateRunning );
        this.isFirstRow=(firstVisibleItem==0 && !isUpdateRunning);
	}

	

}
