/*
 * Shows one target's message history as a vertical list in a scroll view and loads more pages when
 * the user pulls to refresh. getHistory sends a paged request from a background thread. response
 * turns each returned map into a ChatDataVO, buffers it in chatlist and schedules getChatList,
 * whose delayed message reaches rehandler. Guarded by mRunning, rehandler renders every buffered
 * item through setCache, clears the buffer and posts mScrollToPoint. curPage, chatlist, mRunning
 * and the two height fields are shared across these steps.
 */
package com.do1.minaim.activity.messagecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.do1.minaim.R;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.chat.voice.InquirerVoiceLayout;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.DrawMapItemView;
import com.do1.minaim.activity.chat.widght.DrawPrivateItemView;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.messagecenter.util.DrawHistoryCardItemView;
import com.do1.minaim.activity.messagecenter.util.DrawHistoryItemView;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.widget.TryRefreshableView;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivty extends ChatBaseActivity {
	public String targetId;

	private List<ChatDataVO> chatlist;
	private boolean mRunning = false;
	private final Handler mHandler = new Handler();
	private LinearLayout layout_2;
	/**
	 * Layout height measured just before a batch is inserted; mScrollToPoint subtracts it from the
	 * new height, and reset sets both height fields back to zero.
	 */
	private int addCacheFront = 0;
	private int addHight = 0;
	private TryRefreshableView rv;
	private ScrollView scroll;
	/**
	 * Starts at 1 and grows by one on each refresh, so each pull asks for the next page of
	 * pageSize items.
	 */
	private int curPage = 1;
	private int pageSize = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		// Falls back to an empty string when the extra is absent, so targetId is never null.
		targetId = getIntent().getStringExtra("targetId") != null ? getIntent().getStringExtra("targetId") : "";
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "查看历史消息", 0, "", null, null);
		initItems();
		getHistory();
	}

	public void initItems() {
		chatlist = new ArrayList<ChatDataVO>();

		scroll = (ScrollView) findViewById(R.id.scrollview);
		scroll.setVerticalScrollBarEnabled(false);// 不显示垂直滚动条
		scroll.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		rv.sv = scroll;
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// The 1000 ms getChatList call also ends the refresh when response returns early
				// on an empty page, because rehandler calls finishRefresh before checking
				// mRunning.
				if (rv.mRefreshState == TryRefreshableView.STATE_REFRESHING) {
					mRunning = true;
					curPage++;
					getHistory();
					getChatList(1000);
				}
			}
		});
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(layout_2);
	}

	public void getHistory() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("publicId", targetId);
				dataMap.put("pageNum", curPage + "");
				dataMap.put("pageSize", pageSize + "");
				dataMap.put("baseTime", "");
				send(ReceiviType.PUBLIC_MSG_READ_HISTORY, getCmdId(), BroadcastType.History, dataMap);
			}
		};
		thread.start();
	}

	public void getChatList(final int mills) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				mRunning = true;
				// The message always has what 0, so every item rendered by rehandler is inserted
				// at the top of the list.
				rehandler.sendEmptyMessageDelayed(0, mills);
			}
		};
		thread.start();
	}

	public Handler rehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			rv.finishRefresh();
			if (mRunning == true) {
				mRunning = false;
				// For example, with 500 px before a batch and 900 px after it, mScrollToPoint
				// scrolls to 400, keeping the previously viewed item in place.
				addCacheFront = layout_2.getMeasuredHeight();
				// Server order A, B, C is buffered as C, B, A because response prepends each item;
				// inserting each at index 0 then leaves A, B, C from top to bottom, above the
				// older content.
				for (ChatDataVO chatDataVO : chatlist) {
					setCache(chatDataVO, msg.what);
				}
				chatlist.clear();
				mHandler.post(mScrollToPoint);
			}
		}
	};

	public Runnable mScrollToBottom = new Runnable() {
		@Override
		public void run() {
			Log.i("ScrollY: " + scroll.getScrollY());
			Log.i("layout.getMeasuredHeight(): " + layout_2.getMeasuredHeight());
			Log.i("scroll.getHeight(): " + scroll.getHeight());
			// Content 1200 px high in an 800 px viewport gives off 400; when the content fits, off
			// is zero or less and nothing scrolls.
			int off = layout_2.getMeasuredHeight() - scroll.getHeight();
			if (off > 0) {
				scroll.scrollTo(0, off);
			}
		}
	};

	public View setCache(ChatDataVO chatDataVO, int what) {
		// 获取该条信息的视图
		View v = null;
		// The private-key check runs before the type checks, so any message containing that key
		// uses the private view whatever its type.
		if (chatDataVO.message.contains(ChatUtil.privateKey)) {
			DrawPrivateItemView draw = new DrawPrivateItemView(this);
			v = draw.getItem(chatDataVO, what);
		} else if (MessageType.TYPE_VOICE.equals(chatDataVO.messageType)) {
			InquirerVoiceLayout liv = new InquirerVoiceLayout(this);
			v = liv.getItem(chatDataVO, what);
		} else if (MessageType.TYPE_MAP.equals(chatDataVO.messageType)) {// 地图点位置
			DrawMapItemView draw = new DrawMapItemView(this);
			v = draw.getItem(chatDataVO, what);
		} else if (MessageType.TYPE_CARD.equals(chatDataVO.messageType)) {
			DrawHistoryCardItemView draw = new DrawHistoryCardItemView(this);
			v = draw.getItem(chatDataVO, what, "3");
		} else {
			DrawHistoryItemView draw = new DrawHistoryItemView(this);
			v = draw.getItem(chatDataVO, what);
		}

		if (what == 0) {
			layout_2.addView(v, 0);
		} else {
			layout_2.addView(v);
		}
		// Posted once per inserted view; the mScrollToPoint run that rehandler posts after its
		// loop is queued behind these.
		mHandler.post(mScrollToBottom);
		return v;
	}

	public void reset() {
		addCacheFront = 0;
		addHight = 0;
	}

	public Runnable mScrollToPoint = new Runnable() {
		@Override
		public void run() {
			addHight = layout_2.getMeasuredHeight() - addCacheFront;
			if (addHight > 0) {
				scroll.scrollTo(0, addHight);
			}
			reset();
		}
	};

	@Override
	public void response(int cmdId, ResultObject obj) {
		super.response(cmdId, obj);
		final List<Map<String, Object>> list = obj.getListMap();

		// Leaves chatlist untouched and schedules nothing, so the refresh's own delayed call is
		// what ends the pull.
		if (list == null || list.size() == 0) {
			return;
		}

		// Only the first page replaces the buffer; later pages add to it.
		if (curPage == 1) {
			chatlist.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			ChatDataVO vo = getChatByMap(list.get(i));
			chatlist.add(0, vo);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				getChatList(0);
			}
		});
	}

	public ChatDataVO getChatByMap(Map<String, Object> map) {
		ChatDataVO vo = new ChatDataVO();
		vo.belongUser = uservo.userId;
		vo.chatId = "";
		// Every key read here must be present, because toString on a missing entry's null value
		// throws a NullPointerException.
		vo.cmdId = map.get("msgId").toString();
		vo.contentType = "";
		vo.createTime = map.get("sendTime").toString();
		vo.isComplete = "";
		// Marks the message as the user's own, "1", when its sender ID matches the logged-in user.
		vo.isMyself = uservo.userId.equals(map.get("senderId").toString()) ? "1" : "0";
		vo.isRead = "1";
		vo.isSendOK = "0";
		vo.message = map.get("msgContent").toString();
		vo.messageType = map.get("msgType").toString();
		vo.other1 = map.get("needReceipt").toString();
		vo.other2 = "";
		vo.targetId = map.get("targetId").toString();
		vo.taskId = "";
		vo.tipTime = "";
		vo.userId = map.get("senderId").toString();
		vo.userName = map.get("senderUserName").toString();
		return vo;
	}
}
