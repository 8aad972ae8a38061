/*
 * Lists nearby users by sending the stored coordinates and a fixed 3000 radius to the server, then
 * shows the returned "nearUsers" JSON with avatars and distances. The more button opens
 * DialogFind. Its actions call toCreateGroup, which passes the current list to
 * CreateNearGroupActivity through a static field, or quit, which clears location sharing and
 * closes this screen after the server confirms.
 */
package com.do1.minaim.activity.app.near;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogFind;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearClass extends BaseActivity implements BaseAdapterWrapper.ItemViewHandler {
	private ListView listview;
	private Context context;
	private BaseAdapterWrapper mAdapter;
	private DialogFind find;
	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	/**
	 * Search radius sent with the request, in the same unit as the distance column, which is shown
	 * with an "m" suffix.
	 */
	private int raidus = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_default);
		this.context = this;
		aq = new AQuery(this);

		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", getString(R.string.near_class),R.drawable.message_btn_more, "", null, this);

		initItems();
		fillData();
	}

	void initItems() {
		listview = aq.id(R.id.listview).getListView();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View itemView, int position, long arg3) {
				Intent intent = new Intent(ActivityNames.ContactSchoolActivity);
				// The clicked position indexes datalist directly, so the list must match the
				// adapter's rows.
				String uid = "" + datalist.get(position).get("userId");
				intent.putExtra("userId", uid);
				startActivity(intent);
			}
		});
	}

	void fillData() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("lng", Constants.lontitude);
		dataMap.put("lat", Constants.latitude);
		dataMap.put("raidus", raidus);
		send(ReceiviType.LIST_NEAR_USER, getCmdId(), BroadcastType.NearClass, dataMap);
	}

	void initList() {
		if (datalist != null && datalist.size() > 0) {
			aq.id(R.id.listview).visible();
			aq.id(R.id.nullText).gone();
			// The adapter is built once; later refreshes only notify it.
			if (mAdapter == null) {
				String[] from = new String[] { "personName", "raidus" };
				int[] to = new int[] { R.id.name, R.id.distance };
				SimpleAdapterAdvance adapter = new SimpleAdapterAdvance(context, datalist, R.layout.near_class_item,from, to);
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
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (ReceiviType.LIST_NEAR_USER.equals(result.getCmdType())) {
			// A failed request or a missing key leaves datalist unchanged, and the list or the
			// empty text is still refreshed.
			Object nearUsers = result.isSuccess() ? result.getDataMap().get("nearUsers") : null;
			if (nearUsers != null) {
				datalist = JsonUtil.jsonArray2List(nearUsers.toString());
			}
			initList();
		}else if(ReceiviType.AGREE_SHARE_XY.equals(result.getCmdType()) && result.isSuccess()){
			// Both location flags are set locally only after the server confirms, and then the
			// screen closes.
			uservo.agreeShareXy= "1";
			uservo.agreeUploadXy= "1";
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.rightImage) {
			find = new DialogFind(context,R.style.dialog);
			find.show();
			find.setFullWidth();
		}
	}

	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
		// Avatars are loaded per row from the userId of the row being bound.
		String url = getUserLogoUrl(datalist.get(position).get("userId").toString());
		ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
		ImageViewTool.getAsyncImageBg(url, imageView, R.drawable.logo_default,true);
		TextView tv = (TextView) itemView.findViewById(R.id.distance);
		// The distance text is bound from "raidus" by the adapter, and the unit is appended
		// afterwards.
		tv.setText(tv.getText()+"m");
	}

	public void quit() {
		// Location is cleared locally first, and the server call that follows finishes the screen
		// in response.
		Constants.sharedProxy.putString(ShareType.IS_GET_LOCATION, "0");
		Constants.latitude = 0;
		Constants.lontitude = 0;
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("agreeShareXy",1);
		send(ReceiviType.AGREE_SHARE_XY, getCmdId(), BroadcastType.NearClass, dataMap);
	}
	
	public void toCreateGroup(){
		if (datalist == null || datalist.size()==0) {
			ToastUtil.showLongMsg(context, "暂无"+getString(R.string.near_class));
			return;
		}
		// Assigns the same list object, not a copy, as the member source for the next screen; it
		// must be set before startActivity because that screen reads it in onCreate.
		CreateNearGroupActivity.dataList = datalist;
		Intent intent = new Intent(context, CreateNearGroupActivity.class);
		startActivity(intent);
		if (find != null && find.isShowing()) {
			find.dismiss();
		}
	}
}
