/*
 * A dialog that pages through a list of chat messages one at a time, showing each with its sender
 * and time and marking it read both in the local database and through MsgStatusMark. onCreate
 * renders the item at position and posts what=0 to messageHandler. Each click on the sure button
 * either advances position and posts again, or, on the last item, dismisses and posts what=1. The
 * title shows how many items remain, counted as list size minus position.
 */
package com.do1.minaim.activity.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.chat.Chat2Activity;
import com.do1.minaim.activity.chat.voice.InquirerVoiceLayout2;
import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.Des3;
import com.do1.minaim.activity.chat.widght.DrawItemView2;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.session.MsgStatusMark;

import java.util.ArrayList;
import java.util.List;

public class DialogImportant extends Dialog implements View.OnClickListener {
	public List<ChatDataVO> list = new ArrayList<ChatDataVO>();
	public Activity activity;
	public LinearLayout lin;
	/**
	 * Index into list of the message now shown; starts at 0 and is advanced only by onClick.
	 */
	public int position = 0;
	public String targetId;
	public String name;
	public boolean isPrivate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_important);
		findViewById(R.id.sure).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_time)).setText(DateUtil
				.getDatestr(list.get(position).createTime));
		((TextView) findViewById(R.id.tv_from)).setText(Html
				.fromHtml("来自  <font color='#ffb830'>" + name + "</font>"));
		// A private dialog holding one already-read message gets a plain title with no count;
		// every other case shows the full list size.
		if (isPrivate) {
			if (list.size() == 1 && "1".equals(list.get(0).isRead)) {
				((TextView) findViewById(R.id.title)).setText("机密消息");
			} else {
				((TextView) findViewById(R.id.title)).setText("未读机密消息("
						+ list.size() + ")");
			}
		} else {
			((TextView) findViewById(R.id.title)).setText("未读"
					+ getContext().getString(R.string.import_info_string) + "("
					+ list.size() + ")");
		}
		lin = (LinearLayout) findViewById(R.id.lv_view);
		View v = getView(list.get(position));
		lin.addView(v);
		if (list.size() == 1) {
			((Button) findViewById(R.id.sure)).setText("确定");
		} else {
			((Button) findViewById(R.id.sure)).setText("下一条");
		}
		// Title refresh and read marking run in messageHandler, on a later pass of its looper
		// rather than inside onCreate.
		messageHandler.obtainMessage(0, list.get(position)).sendToTarget();
	}

	/**
	 * Rewrites each item's message in place and returns the same list, after stripping
	 * ChatUtil.privateKey; if an item throws, its message keeps its previous value and the loop
	 * goes on.
	 */
	public List<ChatDataVO> getDecodeData(List<ChatDataVO> list) {
		for (ChatDataVO vo : list) {
			try {
				String tempurl = vo.message.replace(ChatUtil.privateKey, "");
				// media paths are stored as-is, text content is encrypted
				if (tempurl.contains(".jpg") || tempurl.contains("voice")
						|| tempurl.contains(".amr")) {
					vo.message = tempurl;
				} else {
					vo.message = Des3.decode(tempurl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Voice items use InquirerVoiceLayout2, all others DrawItemView2; in both, the per-item time
	 * and tips views are hidden because the dialog header shows the time.
	 */
	public View getView(ChatDataVO vo) {
		View v;
		if (MessageType.TYPE_VOICE.equals(vo.messageType)) {
			v = new InquirerVoiceLayout2(activity).getItem(vo);
			v.findViewById(R.id.inquirer_time_text).setVisibility(View.GONE);
		} else {
			v = new DrawItemView2(activity).getItem(vo);
			v.findViewById(R.id.tv_sendtime).setVisibility(View.GONE);
		}
		v.findViewById(R.id.tipsLayout).setVisibility(View.GONE);
		if (isPrivate) {
			((TextView) v.findViewById(R.id.tv_text_important)).setText("机密消息");
		}
		return v;
	}

	public DialogImportant(Activity activity, int theme,
			List<ChatDataVO> list, String targetId, String name,
			boolean isPrivate) {
		super(activity, theme);
		this.activity = activity;
		this.targetId = targetId;
		this.name = name;
		this.isPrivate = isPrivate;
		this.list = getDecodeData(list);
	}

	/**
	 * Leaves isPrivate false and stores the list without decoding it.
	 */
	public DialogImportant(Activity activity, int theme,
			List<ChatDataVO> list, String targetId, String name) {
		super(activity, theme);
		this.activity = activity;
		this.list = list;
		this.targetId = targetId;
		this.name = name;
	}

	/**
	 * Sets only the activity, so list stays empty.
	 */
	public DialogImportant(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.sure) {
			// With three items, clicks move position from 0 to 1 and from 1 to 2, relabelling the
			// button at 2; the next click dismisses.
			if (list.size() == 1 || position == list.size() - 1) {
				dismiss();
				messageHandler.sendEmptyMessage(1);
			} else {
				position++;
				if (position == list.size() - 1)
					((Button) findViewById(R.id.sure)).setText("确定");
				lin.removeAllViews();
				((TextView) findViewById(R.id.tv_time)).setText(DateUtil
						.getDatestr(list.get(position).createTime));
				lin.addView(getView(list.get(position)));
				messageHandler.obtainMessage(0, list.get(position))
						.sendToTarget();
			}
		}
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ChatDataVO data = (ChatDataVO) msg.obj;
			// what=0 carries the newly shown message; what=1 is sent once the dialog is dismissed.
			if (msg.what == 0) {
				if (isPrivate) {
					if (list.size() == 1 && "1".equals(list.get(0).isRead)) {
						((TextView) findViewById(R.id.title)).setText("机密消息");
						// Returning here skips the read marking for a single private message that
						// is already read.
						return;
					} else {
						((TextView) findViewById(R.id.title))
								.setText("未读机密消息("
										+ (list.size() - position) + ")");
					}
				} else {
					((TextView) findViewById(R.id.title)).setText("未读"
							+ getContext().getString(
									R.string.import_info_string) + "("
							+ (list.size() - position) + ")");
				}
				// sendIsRead runs before updateDb, so its database check still sees the read state
				// from before this update.
				sendIsRead(data.cmdId);
				updateDb(data.cmdId);
				// Voice messages are also handed to Chat2Activity's handler as what=9.
				if (activity instanceof Chat2Activity
						&& MessageType.TYPE_VOICE.equals(data.messageType)) {
					((Chat2Activity) activity).handler.obtainMessage(9, data)
							.sendToTarget();
				}
			} else if (msg.what == 1) {
				if (RecoderVoice.isPlaying()) {
					RecoderVoice.mediaPlayer.stop();
				}
				// The activity rechecks its important and private messages unless this was the
				// single already-read private message.
				if (!(isPrivate && list.size() == 1
						&& "1".equals(list.get(0).isRead))) {
					if (activity instanceof Chat2Activity) {
						((Chat2Activity) activity).checkHaveImp();
						((Chat2Activity) activity).checkHavePri();
					}
				}
			}
		};
	};

	public void updateDb(String msgId) {
		Constants.dbManager.updateIsReadImp(targetId, msgId);
	}

	/**
	 * The server is notified on a new thread, and only when the stored record is not yet marked
	 * read.
	 */
	public void sendIsRead(final String msgId) {
		ChatDataVO vo = Constants.dbManager.findChatByCmdIdOrMsgId(msgId);
		if (!"1".equals(vo.isRead)) {
			new Thread() {
				public void run() {
					MsgStatusMark.markMsgIsReaded(msgId);
				}
			}.start();
		}
	}
}
