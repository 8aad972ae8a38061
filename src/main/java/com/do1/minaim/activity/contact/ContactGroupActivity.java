/*
 * Shows the current user's group chats as a list. On creation it shows the progress layout, sends
 * a LIST_GROUP request carrying the user's id, and builds the list view with a group-count footer.
 * The reply arrives in response, which hides the progress layout, stores the returned rows in
 * indexList and posts message 1. initList then binds groupName through an adapter wrapper whose
 * handleItemView callback sets each row's logo. Tapping a row opens the group detail screen with
 * that row's name and id.
 */
package com.do1.minaim.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.index.LogoUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.MyAdapter;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactGroupActivity extends BaseActivity implements
		BaseAdapterWrapper.ItemViewHandler {
	TextView footView;
	private ListView listview;
	private BaseAdapterWrapper mAdapter;
	/**
	 * Rows from the LIST_GROUP reply, read by the keys groupName and groupId; it starts empty, so
	 * clicks and counts before a reply see size 0.
	 */
	private List<Map<String, Object>> indexList = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setContentView(R.layout.contact_group); 
		handler.sendEmptyMessage(2);//显示进度条
		setHeadView(findViewById(R.id.headLayout),R.drawable.btn_back,"","群聊",0,"",null,null);
		this.getListGroup();
		initItems();
	}

	public void initItems() {
		listview = aq.id(R.id.listview).getListView();
		listview.setOnItemClickListener(itemclick);

		footView = new TextView(this);
		footView.setTextColor(this.getResources().getColor(R.color.gray));
		footView.setTextSize(16);
		footView.setGravity(Gravity.CENTER);
		// The footer spans the list width and is 50 pixels high.
		AbsListView.LayoutParams lay = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50);
		footView.setLayoutParams(lay);
		// The footer takes the list position right after the last group, which is why the click
		// listener rejects positions at or beyond indexList.size().
		listview.addFooterView(footView);
		footView.setText("0个群聊");
	}
	
	/**
	 * Runs UI work on the activity's thread: message 1 binds the list, 2 shows and 3 hides the
	 * progress layout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initList();
				break;
			case 2:
				aq.id(R.id.progressLayout).visible();//显示进度条
				break;
			case 3:
				aq.id(R.id.progressLayout).gone();//隐藏进度条
				break;
			}
		}
	};
	
	public void initList() {
		String[] from = new String[] { "groupName" };
		int[] to = new int[] { R.id.contact_group_listview_head_name };

		// The adapter is built once, on the first bind; later calls only refresh it.
		if (mAdapter == null) {
			MyAdapter m_adapter = new MyAdapter(this, indexList,
					R.layout.contact_group_list_item, from, to);
			mAdapter = new BaseAdapterWrapper(m_adapter, this);

			listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void getListGroup(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("userId", uservo.userId);
		// Sent as a Contact broadcast; the LIST_GROUP result is handled in response below.
		Constants.sessionManager.send(ReceiviType.LIST_GROUP, getCmdId(), BroadcastType.Contact, dataMap);//获取列表群
	}

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// Example: with 3 groups the footer sits at position 3, so tapping it returns here
			// without opening anything.
			if (position >= indexList.size()) {
				return;
			}
			Intent intent = new Intent(ContactGroupActivity.this,ContactGroupDetailActivity.class);
			intent.putExtra("isGroupChat", "1");
			intent.putExtra("groupName", ""+indexList.get(position).get("groupName"));
			intent.putExtra("groupId", ""+indexList.get(position).get("groupId"));
			// The group id doubles as the chat id for the detail screen.
			intent.putExtra("chatId", ""+indexList.get(position).get("groupId"));
			startActivity(intent);
		}
	};

	class ContactGroupAdapter extends BaseAdapter {
		private Context context;
		private int layout;
		private List<Map<String, Object>> data;
		private String[] from;
		private int[] to;

		public ContactGroupAdapter(Context context, String[] from, int[] to,int layout, List<Map<String, Object>> data) {
			this.data = data;
			this.context = context;
			this.layout = layout;
			this.from = from;
			this.to = to;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layout, null);
				ViewHolder holder = new ViewHolder();
				holder.t_name = (TextView) convertView.findViewById(R.id.contact_group_listview_head_name);
				holder.t_name.setText(data.get(position).get(from[0]).toString());
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.t_name.setText(data.get(position).get(from[0]).toString());
			}

			return convertView;
		}
	}

	static class ViewHolder {
		TextView t_name;
	}

	@Override
	public void handleItemView(BaseAdapter adapter, int position, View convertView, ViewGroup parent) {
		// Holds the group id despite its name; it keys the logo lookup.
		String userId = indexList.get(position).get("groupId").toString();
		ImageView imageView = (ImageView) convertView.findViewById(R.id.logo);
		// The default group logo is set first, so the row shows it rather than a picture left over
		// from a recycled row until LogoUtil supplies this group's logo.
		imageView.setImageResource(R.drawable.group_logo);
		 LogoUtil.indexFillImage(this, userId, imageView);
	}

	@Override
	public void response(int reqeustId, ResultObject result) {
		handler.sendEmptyMessage(3);//隐藏进度条
		// A null or empty reply list leaves indexList and the footer count unchanged.
		if(result.getListMap() != null && result.getListMap().size() > 0){
			indexList = result.getListMap();
			footView.setText(indexList.size() + "个群聊");
		}
		// With no groups, the empty-text view is shown and the list is not bound; otherwise
		// message 1 binds or refreshes it.
		if(indexList == null || indexList.size() == 0){
			aq.find(R.id.nullText).visible();
		}else{
			handler.sendEmptyMessage(1);
		}
	}
}
