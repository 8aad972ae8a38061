/*
 * Lists the shake groups the server reports for the current user and lets the user ask to join
 * one. request sends LIST_SHAKE_GROUP when the screen is created, and response stores the returned
 * rows in datalist. response then posts message 0 to handler, which sets the tip text and calls
 * initList to bind the grid. Tapping a cell opens a confirm dialog, and confirming sends
 * SHAKE_GROUP_MEMBER_EDIT through joinRockGroup. response then shows a toast for the result.
 */
package com.do1.minaim.activity.app.rock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindRockingActivity extends BaseActivity implements BaseAdapterWrapper.ItemViewHandler {

	private GridView gridview;

	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	private BaseAdapterWrapper mAdapter;
	
	private Dialog2Horbtn dh;
	

	/**
	 * Created in the field initializer, so it is bound to the main thread's looper and the tip and
	 * grid updates it runs happen on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				// An empty result keeps the tip centred, while a non-empty one prefixes the count,
				// for example 3 rows gives a count of 3, and aligns it left.
				if (datalist.size() == 0) {
					aq.id(R.id.tv_tip).text("没有找到发起的摇一摇群组");
					aq.id(R.id.tv_tip).getTextView().setGravity(Gravity.CENTER_HORIZONTAL);
				} else {
					aq.id(R.id.tv_tip).text("找到" + datalist.size() + "正在发起的摇一摇群组：");
					aq.id(R.id.tv_tip).getTextView().setGravity(Gravity.LEFT);
				}

				initList();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_rocking);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "",
				"摇一摇群组", 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this);
		
		aq = new AQuery(this);
		
		initItems();

		request();

	}

	public void initItems() {
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position,
					long id) {
			
				// Only one join dialog can be open at a time, so extra taps while it is showing
				// are ignored.
				if(dh==null || !dh.isShowing()){
					final String msg = "是否申请加入"+datalist.get(position).get("groupName");
					// Concatenating with an empty string turns any value into text, so a missing
					// key yields the text "null" rather than a null reference.
					final String groupId = datalist.get(position).get("groupId")+"";
					
					dh = new Dialog2Horbtn(FindRockingActivity.this, R.style.dialog, msg);
					dh.show();
					dh.setCanceledOnTouchOutside(false);
					dh.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before sending so it cannot be confirmed
							// twice for the same request.
							dh.dismiss();
							joinRockGroup(groupId);
						}
					});
					
				}
				
			}
		});
	}

	/**
	 * 申请加入摇一摇群组
	 * @param groupId
	 */
	public void joinRockGroup(String groupId){
		try {
			// The members array holds a single entry with isAdd true, asking the server to add
			// only the current user to the group.
			JSONArray list = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("isAdd", true);
			obj.put("userId", uservo.userId);
			obj.put("personName", uservo.personName);
			list.put(obj);
			
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("groupId", groupId);
			dataMap.put("members", list);
			send(ReceiviType.SHAKE_GROUP_MEMBER_EDIT, getCmdId(), BroadcastType.FindRock,dataMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void request() {
		super.request();

		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("userId", uservo.userId);
		send(ReceiviType.LIST_SHAKE_GROUP, getCmdId(), BroadcastType.FindRock, dataMap);

	}

	@Override
	public void response(int cmdId, ResultObject result) {
		super.response(cmdId, result);
		// Both request types reply here, so the command type decides which branch runs.
		if (ReceiviType.LIST_SHAKE_GROUP.equals(result.getCmdType())) {
			// 接收的是一个数组列表
			if (result.isSuccess()) {
				// The server's list replaces the field reference rather than being copied into the
				// old list.
				datalist = result.getListMap();
				
				handler.sendEmptyMessage(0);
			}
		} else if (ReceiviType.SHAKE_GROUP_MEMBER_EDIT.equals(result.getCmdType())) {
			if(result.isSuccess()){
				ToastUtil.showShortMsg(this, "加入群组成功，请等待创建");
			}else{
				// Code 2 means the user is already a member; any other failure code shows nothing.
				if(result.getCode() == 2){
					ToastUtil.showShortMsg(this, "您已经加入该群组");
				}
			}
		}
	}

	public void onClick(View v) {
		super.onClick(v);
	}

	// 初始化列表
	public void initList() {

		String[] from = { "groupName" };// 下方列表字段
		int[] item = { R.id.name };

		// The first call builds the adapter over the current datalist and attaches it; later calls
		// only notify the existing adapter.
		if (mAdapter == null) {
			SimpleAdapterAdvance simpleAdapter = new SimpleAdapterAdvance(this,
					datalist, R.layout.find_rocking_item, from, item);
			mAdapter = new BaseAdapterWrapper(simpleAdapter, this);
			gridview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void handleItemView(BaseAdapter adapter, final int position,
			View itemView, ViewGroup parent) {
		ImageView imageview = (ImageView) itemView.findViewById(R.id.image);
		
		// Called by BaseAdapterWrapper for each grid cell, this loads that group's creator avatar
		// asynchronously, with logo_default shown until it arrives.
		String url = getUserLogoUrl(datalist.get(position).get("creatorId") + "");
		ImageViewTool.getAsyncImageBg(url, imageview, R.drawable.logo_default, true, 0, false);
	}

}
