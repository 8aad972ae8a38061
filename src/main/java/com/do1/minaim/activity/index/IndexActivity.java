package com.do1.minaim.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.index.adapter.IndexAdapter;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.MapUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息：会话列表(首页第一个标签)
 */
public class IndexActivity extends BaseActivity {
	/** 新消息是否响铃，为false时(如首次登录同步后)下一条消息只置为true而不响铃 */
	public static boolean isRing = true;
	/** 是否需要向服务器取离线未读消息 */
	public static boolean needUnread = true;
	/** 置顶的会话(id为targetId)，列表中不再重复显示 */
	public static List<Map<String, Object>> topList = new ArrayList<Map<String, Object>>();

	List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	BaseAdapterWrapper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), 0, "", Constants.appName, 0, "", null, null);
		adapter = new BaseAdapterWrapper(new IndexAdapter(this, datalist, R.layout.index_list_item), itemViewHandler);
		aq.id(R.id.listview).adapter(adapter);
		aq.id(R.id.listview).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toChat(datalist.get(position));
			}
		});
		if (needUnread) {
			needUnread = false;
			send(ReceiviType.UNREAD, getCmdId(), BroadcastType.Index, new HashMap<String, Object>());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	/**
	 * 从本地缓存刷新会话列表和未读总数
	 */
	public void updateList() {
		datalist.clear();
		datalist.addAll(Constants.dbManager.queryMapCache(uservo.userId, null, topList));
		adapter.notifyDataSetChanged();

		if (getParent() != null && getParent().findViewById(R.id.unreadsAll) != null) {
			TextView unreadsAll = (TextView) getParent().findViewById(R.id.unreadsAll);
			int count = Constants.dbManager.getCountUnread();
			unreadsAll.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
			unreadsAll.setText(count > 99 ? "99+" : "" + count);
		}
	}

	/** 填写会话名称、时间、最后一条消息和未读数 */
	BaseAdapterWrapper.ItemViewHandler itemViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		@Override
		public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
			Map<String, Object> map = datalist.get(position);
			((TextView) itemView.findViewById(R.id.name)).setText("" + map.get("name"));
			((TextView) itemView.findViewById(R.id.date)).setText(DateUtil.getDatestr("" + map.get("date")));
			String content = "" + map.get("content");
			if (MessageType.TYPE_CARD.equals(map.get(MapUtil.MAP_MESSAGE_TYPE)) && content.startsWith("{")) {
				content = "" + JsonUtil.json2Map(content).get("title");// 聊天界面打开时存的是卡片json
			}
			((TextView) itemView.findViewById(R.id.content)).setText(EmojiUtil.nameExchangeImage(content));
			TextView unreads = (TextView) itemView.findViewById(R.id.unreads);
			String unread = "" + map.get("unread");
			if ("0".equals(unread) || "null".equals(unread)) {
				unreads.setVisibility(View.GONE);
			} else {
				unreads.setVisibility(View.VISIBLE);
				unreads.setText(unread);
			}
		}
	};

	/** 打开会话 */
	void toChat(Map<String, Object> map) {
		Intent intent = new Intent(ActivityNames.Chat2Activity);
		intent.putExtra("chatId", "" + map.get("chatId"));
		intent.putExtra("targetId", "" + map.get("targetId"));
		intent.putExtra("name", "" + map.get("name"));
		intent.putExtra("isGroupChat", "" + map.get("isGroup"));
		startActivity(intent);
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (ReceiviType.UNREAD.equals(result.getCmdType())) {
			updateList();
		}
	}
}
