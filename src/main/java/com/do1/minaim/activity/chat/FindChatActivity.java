/*
 * Searches the stored chat history with one target for a keyword as the user types, and lists the
 * matching messages. Each text change either clears the results when the trimmed input is blank,
 * or posts message 0 to a handler. The handler re-queries the database and refills chatList in
 * place. The adapter built in initList reads that same list, and handleItemView fills in the date,
 * the decoded content and the avatar for each row.
 */
package com.do1.minaim.activity.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.Des3;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查找聊天
 *
 *
 */
public class FindChatActivity extends BaseActivity implements BaseAdapterWrapper.ItemViewHandler {
	private String targetId;
	private String keyword = "";
	private EditText keywordEdit;
	private List<Map<String, Object>> chatList = new ArrayList<Map<String, Object>>();
	private ListView listview;
	private BaseAdapterWrapper mAdapter;
	private ImageView clearBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_chat);
		aq = new AQuery(this);
		// A missing "targetId" extra becomes an empty string, so the later database query never
		// receives null.
		targetId = getIntent().getStringExtra("targetId") != null ? getIntent().getStringExtra("targetId") : "";
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "查找聊天记录", 0, "", null, null);
		// initItems must run before initList, because initList sets its adapter on the listview
		// that initItems looks up.
		initItems();
		initList();
	}

	public void initItems() {
		listview = aq.id(R.id.listview).getListView();
		keywordEdit = aq.id(R.id.keyword).getEditText();
		keywordEdit.setHint("请输入关键字");
		clearBtn = (ImageView) findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(this);
		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button follows the raw text, so it shows even for input of only
				// spaces, while the search itself uses the trimmed text.
				if (s.length() >= 1) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.INVISIBLE);
				}
				String str = keywordEdit.getText().toString().trim();
				if(ValidUtil.isNullOrEmpty(str)){
					chatList.clear();
					aq.id(R.id.nullText).gone();
					aq.id(R.id.listview).gone();
					return;
				}
				// The handler re-reads the field itself, so this message carries no data, only
				// what code 0.
				handler.sendEmptyMessage(0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void initList() {
		String[] names = new String[] { "name", "date", "content" };
		int[] ids = new int[] { R.id.name, R.id.date, R.id.content };
		// The adapter is built once over chatList, and later calls only notify it. This works
		// because chatList is always refilled in place and never reassigned.
		if (mAdapter == null) {
			SimpleAdapterAdvance simpleAdapter = new SimpleAdapterAdvance(this, chatList, R.layout.find_chat_item, names, ids);
			mAdapter = new BaseAdapterWrapper(simpleAdapter, this);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
		String date = DateUtil.getDatestr("" + chatList.get(position).get("date"));
		((TextView) itemView.findViewById(R.id.date)).setText(date);
		String content = chatList.get(position).get("content").toString();
		// Content containing ChatUtil.privateKey is treated as encrypted: the marker is removed
		// and the rest is passed to Des3.decode before display. Other content is shown as stored.
		if (content.contains(ChatUtil.privateKey)) {
			content = Des3.decode(content.replace(ChatUtil.privateKey, ""));
		}
		((TextView) itemView.findViewById(R.id.content)).setText(content);
		String userId = chatList.get(position).get("userId").toString();
		ImageViewTool.getIndexAsyncImageBg(getUserLogoUrl(userId), aq.id(itemView.findViewById(R.id.logo)).getImageView(), R.drawable.logo_default, true, 10, false);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				keyword = keywordEdit.getText().toString().trim();
				// Clearing and then calling addAll keeps the list object the adapter holds. An
				// empty result hides the list and shows nullText instead.
				chatList.clear();
				chatList.addAll(Constants.dbManager.queryMapChat(uservo.userId, targetId, keyword));
				if (chatList.size() > 0) {
					aq.id(R.id.nullText).gone();
					aq.id(R.id.listview).visible();
					mAdapter.notifyDataSetChanged();
				} else {
					aq.id(R.id.listview).gone();
					aq.id(R.id.nullText).visible();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.clearBtn:
			if("".equals(keywordEdit.getText().toString())||keywordEdit.getText().toString()==null){
				Toast.makeText(getApplicationContext(), "请输入查询关键字", Toast.LENGTH_SHORT).show();
			}else{
				// Setting empty text fires onTextChanged, which hides the clear button, empties
				// chatList and hides the list.
				keywordEdit.setText("");
			}
			break;

		default:
			break;
		}
	}

}
