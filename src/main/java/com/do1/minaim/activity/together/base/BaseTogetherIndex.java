/*
 * Loads one page of "together" entries and shows them in whichever of listview or gridview the
 * subclass has set. fillData sends a LIST_TOGETHER request with the list type, page size and page
 * number. response then replaces datalist with the parsed "togethers" array and calls initList.
 * initList builds the adapter on the first call and only refreshes it after that. itemViewHandler
 * fills in each row's avatar and formatted date.
 */
package com.do1.minaim.activity.together.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扎堆广场、我的扎堆页
 */
public class BaseTogetherIndex extends BaseActivity {

	/**
	 * Built once, over datalist itself, so later changes to datalist only need
	 * notifyDataSetChanged.
	 */
	public BaseAdapterWrapper adapter;
	public Context context;
	/**
	 * Sent as pageNum, starting at 1; nothing shown here changes it.
	 */
	public int currentPage = 1;
	public int pageSize = 10;
	public ListView listview;
	public GridView gridview;
	public List<Map<String,Object>> datalist = new ArrayList<Map<String,Object>>(); 
	
	
	public void initList() {
		// An empty result hides the list and shows the empty text instead.
		if (datalist!=null&&datalist.size()>0) {
			aq.id(R.id.listview).visible();
			aq.id(R.id.nullText).gone();
			
			if (adapter==null) {
				String[] from = { "togetherName", "togetherNotice", "createTime" };
				int[] to = { R.id.name, R.id.content, R.id.date};
				SimpleAdapterAdvance mAdapter = null;
				// When listview is null the square item layout is used; otherwise the "my" item
				// layout is used.
				if(listview==null){
					mAdapter = new SimpleAdapterAdvance(context, datalist, R.layout.together_square_item, from, to);
				}else{
					mAdapter = new SimpleAdapterAdvance(context, datalist, R.layout.together_my_item, from, to);
				}

				adapter = new BaseAdapterWrapper(mAdapter, itemViewHandler);
				
				if(listview!=null){
					listview.setAdapter(adapter);
				}else if(gridview!=null){
					gridview.setAdapter(adapter);
				}
				
				
			}else {
				adapter.notifyDataSetChanged();
			}
			
		}else {
			aq.id(R.id.listview).gone();
			aq.id(R.id.nullText).visible();
		}
	}
	
	
	protected BaseAdapterWrapper.ItemViewHandler itemViewHandler = new BaseAdapterWrapper.ItemViewHandler() {

		@Override
		public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
			// Every entry must carry imUserId and createTime, because both are read with toString.
			String userId = datalist.get(position).get("imUserId").toString();
			String createTime = datalist.get(position).get("createTime").toString();
			
			ImageView iv = (ImageView) itemView.findViewById(R.id.logo);
			ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId),iv,R.drawable.logo_default,true,8,false);
			
			// Puts the formatted date over the raw createTime text that the adapter bound to
			// R.id.date.
			String date = DateUtil.getDatestr(createTime);
			TextView dateView = (TextView) itemView.findViewById(R.id.date);
			dateView.setText(date);
		}

	};
	
	public void fillData(int type) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("listType", type);
		dataMap.put("pageSize", pageSize);//每页数，默认10
		dataMap.put("pageNum", currentPage);//第几页，默认从1开始
		send(ReceiviType.LIST_TOGETHER,BaseActivity.getCmdId(),BroadcastType.TogetherIndex, dataMap);
	}
	
	
	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		// The progress indicator is hidden for every response, whether or not it is a list reply.
		showOrHideProgress(false,"");
		if (ReceiviType.LIST_TOGETHER.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				String json = result.getDataMap().get("togethers").toString();
				List<Map<String,Object>> list = JsonUtil.jsonArray2List(json);
				// The list is cleared and refilled in place rather than appended to, so each page
				// replaces the last and the existing adapter still points at the same list.
				datalist.clear();
				if (list != null) {
					datalist.addAll(list);
				}
				initList();
			}
		}
	}
	
	
}
