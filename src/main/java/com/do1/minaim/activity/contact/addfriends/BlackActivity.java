package com.do1.minaim.activity.contact.addfriends;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.MyLetterListView;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑名单：列出被拉黑的人，可移出黑名单
 */
public class BlackActivity extends BaseActivity {
	private List<Map<String, Object>> blackList = new ArrayList<Map<String, Object>>();
	private BlackAdapter adapter = new BlackAdapter();
	private ListView listView;
	private String unblackId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "黑名单", 0, "", null, null);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		((MyLetterListView) findViewById(R.id.MyLetterListView01))
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						for (int i = 0; i < blackList.size(); i++) {
							if (s.equals(getAlpha("" + blackList.get(i).get("pinyin")))) {
								listView.setSelection(i);
								break;
							}
						}
					}
				});
		request();
	}

	@Override
	protected void request() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("black", "1");
		send(ReceiviType.ROSTER, getCmdId(), BroadcastType.Black, dataMap);
	}

	/** 拼音首字母，非字母为# */
	private String getAlpha(String pinyin) {
		char c = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
		return c >= 'A' && c <= 'Z' ? "" + c : "#";
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (ReceiviType.ROSTER.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				blackList.clear();
				blackList.addAll(result.getListMap());
				Collections.sort(blackList, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return ("" + a.get("pinyin")).compareToIgnoreCase("" + b.get("pinyin"));
					}
				});
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		} else if (ReceiviType.PULL_ROSTER_UNBLACK.equals(result.getCmdType())) {
			ToastUtil.showShortMsg(this, result.getDesc());
			if (result.isSuccess()) {
				for (int i = 0; i < blackList.size(); i++) {
					if (("" + blackList.get(i).get("userId")).equals(unblackId)) {
						blackList.remove(i);
						break;
					}
				}
				StaticUtil.isNeedRefleshContact = true;
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class BlackAdapter extends BaseAdapter {
		public int getCount() {
			return blackList.size();
		}

		public Object getItem(int position) {
			return blackList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(BlackActivity.this, R.layout.contact_list_item, null);
			}
			final Map<String, Object> map = blackList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText("" + map.get("personName"));
			Button btn = (Button) convertView.findViewById(R.id.addBtn);
			btn.setText("移出");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unblackId = "" + map.get("userId");
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("blackId", unblackId);
					send(ReceiviType.PULL_ROSTER_UNBLACK, getCmdId(), BroadcastType.Black, dataMap);
				}
			});
			return convertView;
		}
	}
}
