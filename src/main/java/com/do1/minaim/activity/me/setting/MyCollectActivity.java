package com.do1.minaim.activity.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏列表
 */
public class MyCollectActivity extends BaseActivity {
	/** 收藏列表命令(与CREATE_/EDIT_/DEL_CONTENT_FAVORITE同组) */
	public static final String LIST_CONTENT_FAVORITE = "LIST_CONTENT_FAVORITE";
	private List<Map<String, Object>> collectList = new ArrayList<Map<String, Object>>();
	private CollectAdapter adapter = new CollectAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_list);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "我的收藏", 0, "", null, null);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyCollectActivity.this, MyCollectDetailActivity.class);
				intent.putExtra(MyCollectDetailActivity.COLLECT_MODEL, new MyCollectModel(collectList.get(position)));
				startActivityForResult(intent, MyCollectDetailActivity.RETURN_CODE);
			}
		});
		request();
	}

	@Override
	protected void request() {
		send(LIST_CONTENT_FAVORITE, getCmdId(), BroadcastType.ListCollect, new HashMap<String, Object>());
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (LIST_CONTENT_FAVORITE.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				collectList.clear();
				collectList.addAll(result.getListMap());
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MyCollectDetailActivity.RETURN_CODE
				&& (resultCode == MyCollectDetailActivity.RETURN_OK || resultCode == RESULT_OK)) {
			request();
		}
	}

	private class CollectAdapter extends BaseAdapter {
		public int getCount() {
			return collectList.size();
		}

		public Object getItem(int position) {
			return collectList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MyCollectActivity.this, R.layout.my_collect_list_item, null);
			}
			AQuery item = new AQuery(convertView);
			Map<String, Object> map = collectList.get(position);
			String type = "" + map.get("targetType");
			String title = "" + map.get("targetTitle");
			item.id(R.id.name).text("" + map.get("author"));
			item.id(R.id.time).text("" + map.get("favTime"));
			item.id(R.id.message_layout).visibility(MessageType.TYPE_CARD.equals(type) ? View.GONE : View.VISIBLE);
			item.id(R.id.shareCardLayout).visibility(MessageType.TYPE_CARD.equals(type) ? View.VISIBLE : View.GONE);
			item.id(R.id.task_default_icon).visibility(MessageType.TYPE_IMAGE.equals(type) ? View.VISIBLE : View.GONE);
			item.id(R.id.message).visibility(MessageType.TYPE_IMAGE.equals(type) ? View.GONE : View.VISIBLE);
			if (MessageType.TYPE_TEXT.equals(type)) {
				item.id(R.id.message).text(EmojiUtil.nameExchangeImage(title));
			} else if (MessageType.TYPE_VOICE.equals(type)) {
				item.id(R.id.message).text("[语音]");
			} else if (MessageType.TYPE_IMAGE.equals(type)) {
				ImageViewTool.getAsyncImageBg(Constants.FILE_SERVER_URL + title,
						item.id(R.id.task_default_icon).getImageView(), R.drawable.logo_default, true);
			} else if (MessageType.TYPE_CARD.equals(type)) {
				item.id(R.id.shareCardContent).text("" + map.get("targetName"));
				ImageViewTool.getAsyncImageBg(Constants.FILE_SERVER_URL + map.get("targetPhoto"),
						item.id(R.id.shareCardImage).getImageView(), R.drawable.logo_default, true);
			}
			return convertView;
		}
	}
}
