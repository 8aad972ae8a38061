/*
 * Drives a chat screen by building outgoing messages as ChatDataVO records, saving them through
 * Constants.dbManager, drawing each as a row view in layout_2 and sending it through the session
 * manager. Text, card and tip messages are sent at once by sendChat. Image and voice messages
 * first upload a local file over HTTP, and the upload handler sends the returned url after finding
 * the stored record again by the row view's tag. The numbered messages of handler (3, 4 and 6 to
 * 10) find rows by tag and update them for receipts, send status, unread marks and a 10-second
 * send-status poll. Voice recording runs a MediaRecorder with a one-second timer that ends it at
 * 60 ticks.
 */
package com.do1.minaim.activity.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.dqdp.android.common.HttpHelper;
import cn.com.do1.dqdp.android.common.HttpMethodType;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogCommon;
import com.do1.minaim.activity.auth.DialogImportant;
import com.do1.minaim.activity.auth.DialogRead;
import com.do1.minaim.activity.chat.publicNo.DrawMenu;
import com.do1.minaim.activity.chat.voice.InquirerTipDialog;
import com.do1.minaim.activity.chat.voice.InquirerVoiceLayout;
import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.Des3;
import com.do1.minaim.activity.chat.widght.DrawCardItemView;
import com.do1.minaim.activity.chat.widght.DrawItemView;
import com.do1.minaim.activity.chat.widght.DrawMapItemView;
import com.do1.minaim.activity.chat.widght.DrawPrivateItemView;
import com.do1.minaim.activity.chat.widght.DrawTaskItemView;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.chat.widght.util.ProductKey;
import com.do1.minaim.activity.chat.widght.util.Reload;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.db.model.PublicCache;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.MapUtil;
import com.do1.minaim.parent.util.SDCardUtil;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.TryRefreshableView;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.MsgStatusMark;
import com.do1.minaim.session.ReceiviType;
import com.norromex.show.core.StickerInfo;
import com.norromex.show.sdk.StickerButton;
import com.norromex.show.sdk.StickerEditText;
import com.norromex.show.sdk.StickerInputView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StickerInputListener so that picking a sticker in the emoji panel arrives in
 * didSelectSticker, which sends it as a text message.
 */
public class ChatBaseActivity extends BaseActivity implements StickerInputView.StickerInputListener {

	public static final int CAMERA_WITH_DATA = 3021;
	public static final int CHATSET_CODE = 0;
	public static final int CHOOSE_PRODUCT = 1;
	public static final int PREVIEW_PRICE_DATA = 3022;
	public static final int START_FOR_CHECK = 999;

	/**
	 * Static, so one list is shared by every instance of this class and its subclasses;
	 * didSelectSticker clears it after each sticker is sent.
	 */
	public static List<Map<String, Object>> listProMap = new ArrayList<Map<String, Object>>();

	public List<Map<String, Object>> personList = new ArrayList<Map<String, Object>>();
	public Map<String, Object> mapGroup = new HashMap<String, Object>();
	public Map<String, Object> publicMap = new HashMap<String, Object>();
	/**
	 * Set to true by the getChatList worker thread once chatlist is filled; rehandler renders
	 * chatlist only while this is true and resets it, so a load that found no stored chat just
	 * ends the refresh.
	 */
	public boolean mRunning = false;

	protected AudioManager am;
	public InquirerTipDialog inquirerTipDialog;

	protected StickerEditText _edit;
	protected StickerButton _btnEmo;
	protected StickerInputView _panel;

	/**
	 * Used to post the scroll runnables and the index update in cacheData, so they run after the
	 * current message or click has finished.
	 */
	public final Handler mHandler = new Handler();

	public String chatId, isGroupChat, msgtype, name, copyMsg, targetId;
	public String tipTempForMe, tipTempForOther, fromWap, lastProName;

	public PopupWindow popupWindow;
	public LinearLayout layout_2, publicMenuLayout;
	public TryRefreshableView rv;
	public ScrollView scroll;
	public View dialog;
	public ChatDataVO cvo;
	public DialogCommon common;
	public DialogImportant importantDialog;
	ProgressBar pb;

	/**
	 * Height of layout_2 measured just before older rows are prepended; mScrollToPoint subtracts
	 * it from the new height to keep the same message in view.
	 */
	public int addCacheFront = 0;
	public int addHight = 0;
	/**
	 * Paging offset into stored messages: getChatList asks the database for rows from start to
	 * start + 5, and setCache and cacheData each advance it.
	 */
	public int start = 0;
	/**
	 * When true, outgoing records get other1 = "1"; clickIcon then decides the extra step: 1
	 * clicks the getReturnInfo view again, 2 clicks privateMsg and prefixes the content with
	 * ChatUtil.privateKey.
	 */
	public boolean needReturn = false;
	public boolean isClick = false;
	public boolean isMember = true;
	public boolean paused = false;
	public String picPhotoPath = "";
	/**
	 * Row views for queued image sends; handler message 7 reads it with arg1 - 1, so arg1 is a
	 * 1-based position.
	 */
	public List<View> imgViewList = new ArrayList<View>();
	public int clickIcon = 0;
	public boolean safeValid = false;
	/**
	 * Set once the recording timer reaches 60 ticks and ends the recording itself.
	 */
	public boolean isTimeOver = false;
	/**
	 * Chooses between the inline say layout with the CAMCORDER audio source (true) and the tip
	 * dialog with the MIC source (false).
	 */
	public boolean lockLongPressKey = false;
	public DialogRead readdialog;
	public Context context;

	/**
	 * Both are rebuilt for each recording, because stopVoiceTask cancels and nulls them and a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	public TimerTask voiceTask;
	public Timer voiceTimer;
	/**
	 * Filled on a background thread by getChatList and emptied by rehandler after rendering.
	 */
	public List<ChatDataVO> chatlist;

	/**
	 * Keeps the activity as context and fetches the AudioManager that startVoiceTask and
	 * stopVoiceTask use to mute and restore the music stream.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		aq = new AQuery(this);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 创建聊天收藏
	 */
	public void createContentFavorite(Map<String, Object> detailMap) {
		// Adds a favorite; an empty or null map is ignored. Image and voice favorites carry a
		// local file path in targetTitle, which is uploaded first; the upload handler then puts
		// the url in and sends the request. Any other type is sent as it is.
		if (detailMap == null || detailMap.size() == 0) {
			return;
		}

		// Kept in a field because the upload callbacks run later and have to write the uploaded
		// url back into the same map.
		collectMap = detailMap;
		if (detailMap.get("targetType").toString()
				.equals(MessageType.TYPE_IMAGE)) {
			collectSendPhoto(new File(detailMap.get("targetTitle").toString()),
					null);
		} else if (detailMap.get("targetType").toString()
				.equals(MessageType.TYPE_VOICE)) {
			collectSendVoice(new File(detailMap.get("targetTitle").toString()),
					null);
		} else {
			send(ReceiviType.CREATE_CONTENT_FAVORITE, getCmdId(),
					BroadcastType.AddCollect, detailMap);
		}
	}
 
	Map<String, Object> collectMap;

	/**
	 * After the base handling, only favorite responses show their description as a short toast.
	 */
	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (result.getCmdType().equals(ReceiviType.CREATE_CONTENT_FAVORITE)) {
			ToastUtil.showShortMsg(ChatBaseActivity.this, result.getDesc());
		}
	}

	/**
	 * Posts message 6, which runs validSendTask, and then reposts itself every 10 seconds until
	 * stopTask removes it; startTask posts it first with no delay.
	 */
	Runnable taskRunable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(6);
			handler.postDelayed(this, 10000);
		}
	};

	/**
	 * Stores msg on the input view under the tag key -1 and clicks the send button, so the
	 * button's click listener does the actual send.
	 */
	public void copySendMsg(String msg) {
		aq.id(R.id.inputText).tag(-1, msg);
		aq.id(R.id.inputbutton).click();
	}

	/**
	 * 获取群成员
	 */
	public void getGroupMerber(String groupHash) {
		// Requests group info with groupHash as well as the group id; the answer comes back
		// through the session broadcasts.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("groupHash", groupHash);
		dataMap.put("groupId", targetId);
		Constants.sessionManager.send(ReceiviType.GROUP_INFO, getCmdId(),
				BroadcastType.Chat, dataMap);
	}

	/**
	 * 获取群成员
	 */
	public void getGroupMerber() {
		// Same group info request as the overload above, without a groupHash.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("groupId", targetId);
		Constants.sessionManager.send(ReceiviType.GROUP_INFO, getCmdId(),
				BroadcastType.Chat, dataMap);
	}

	/**
	 * 获取聊天数据
	 */
	public void getChatList(final int mills) {

		// With no stored conversation, rehandler only ends the refresh after mills, because
		// mRunning stays false. Otherwise a worker thread loads the page from start to start + 5,
		// for example rows 10 to 15 when start is 10, and then lets rehandler render it.
		if (!Constants.dbManager.hasChat(uservo.userId, targetId)) {
			rehandler.sendEmptyMessageDelayed(0, mills);
		} else {
			new Thread() {
				public void run() {
					chatlist = Constants.dbManager.query(uservo.userId, start,
							start + 5, targetId);
					mRunning = true;
					rehandler.sendEmptyMessageDelayed(0, mills);
				}
			}.start();
		}
	}

	/**
	 * Changes the title only when the new one is non-empty and differs from name; name must
	 * already be set.
	 */
	public void updateTitle(String title) {
		if (!ValidUtil.isNullOrEmpty(title) && !name.equals(title)) {
			name = title;
			aq.id(R.id.centerTitle).text(title);
		}
	}

	/**
	 * Renders a loaded history page on the main thread. msg.what is passed to setCache as the row
	 * type; getChatList always sends 0, so each row is put at index 0 above the ones already
	 * shown. The height is measured before the rows are added so that mScrollToPoint can scroll
	 * past exactly the added height.
	 */
	public Handler rehandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			rv.finishRefresh();
			if (mRunning) {
				mRunning = false;
				addCacheFront = layout_2.getMeasuredHeight();
				for (ChatDataVO vo : chatlist) {
					setCache(vo, msg.what);
				}
				chatlist.clear();
				Constants.dbManager.updateCacheRead(uservo.userId, targetId);
				// Posted after the mScrollToBottom posts that each setCache queued, so the list
				// finally stays at the old message instead of jumping to the bottom.
				mHandler.post(mScrollToPoint);
				// A pending forwarded message goes out only after the first page is on screen.
				sendCopyMsg();
			}
		};
	};

	/**
	 * Dispatches UI updates by msg.what. Rows are matched by comparing vo.cmdId with "" + tag, so
	 * a row with no tag compares as "null" and never matches.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// Receipt update, only for the open conversation and only for records flagged with
			// other1 = "1".
			if (msg.what == 3) {// 回执更新UI
				ChatDataVO vo = (ChatDataVO) msg.obj;
				if (vo == null || !targetId.equals(vo.targetId)
						|| !"1".equals(vo.other1)) {
					return;
				}
				for (int i = 0; i < layout_2.getChildCount(); i++) {
					View v = layout_2.getChildAt(i);

					if (vo.cmdId.equals("" + v.getTag())) {

						// A single chat just shows the status label; a group chat keeps
						// "read,count" in other2 and counts one more reader.
						if ("0".equals(isGroupChat)) {
							v.findViewById(R.id.tv_status)
									.setVisibility(View.VISIBLE);
						} else if ("1".equals(isGroupChat)
								&& !ValidUtil.isNullOrEmpty(vo.other2)) {
							// 要设置群聊已读 未读
							int read = 0;
							int count = 0;
							// Example: other2 "2,5" gives read 2 and unreader 3, which become 3
							// and 2, so the row shows 3 read and 2 unread and "3,5" is saved. With
							// "5,5" both stay (5 and 0). An unparsable value leaves both at 0.
							String[] arr = vo.other2.split(",");
							if (arr.length == 2 && ValidUtil.isNumeric(arr[0])) {
								read = Integer.parseInt(arr[0]);
								count = Integer.parseInt(arr[1]);
							}

							int unreader = 0;
							if (count - read > 0) {
								unreader = count - read;
							}
							if (read + 1 <= count) {
								read = read + 1;
							}

							if (unreader - 1 >= 0) {
								unreader = unreader - 1;
							} else {
								unreader = 0;
							}
							((TextView) v.findViewById(R.id.tv_read))
									.setText(read + "人已读，" + unreader + "人未读");
							Constants.dbManager.updateOther2(read + "," + count,
									vo.targetId, vo.cmdId);
						}
						// Only the first matching row is updated.
						return;
					}
				}
			} else if (msg.what == 4) {
				// 更新UI
				Log.e("================更新发送状态UI=================");
				ChatDataVO vo = (ChatDataVO) msg.obj;
				if (vo == null || !targetId.equals(vo.targetId)) {
					return;
				}
				for (int i = 0; i < layout_2.getChildCount(); i++) {
					View v = layout_2.getChildAt(i);
					// Send-status update; the row must match both by tag and by view id, which
					// setCache sets from the numeric cmdId and updateChatUi passes in as arg1.
					if (vo.cmdId.equals("" + v.getTag())
							&& v.getId() == msg.arg1) {
						ImageView image = (ImageView) v
								.findViewById(R.id.loadImage);

						// The loading icon may hold a frame animation; it is stopped before being
						// hidden so it does not keep running on a gone view.
						if (image.getBackground() instanceof AnimationDrawable) {
							AnimationDrawable animationD = (AnimationDrawable) image
									.getBackground();
							if (animationD != null && animationD.isRunning()) {
								animationD.stop();
							}
						}
						image.setVisibility(View.GONE);
						// Rows may have either of the two time labels; each one that exists is set
						// to the stored createTime.
						if (v.findViewById(R.id.tv_sendtime) != null) {
							((TextView) v.findViewById(R.id.tv_sendtime))
									.setText(DateUtil
											.getDatestr(vo.createTime));
						}
						if (v.findViewById(R.id.inquirer_time_text) != null) {
							((TextView) v.findViewById(R.id.inquirer_time_text))
									.setText(DateUtil
											.getDatestr(vo.createTime));
						}
						return;
					}
				}
			} else if (msg.what == 5) {// 显示或者影藏进度
				// msg.obj must be a Boolean here.
				showOrHideProgress((Boolean) msg.obj);
			} else if (msg.what == 6) {// 检测发送状态.
				validSendTask();
			} else if (msg.what == 7) {// 发送图片
				// msg.obj must be the image File and arg1 a 1-based index into imgViewList.
				sendPhoto((File) msg.obj, imgViewList.get(msg.arg1 - 1));
			} else if (msg.what == 8) {// 滚动列表
				mHandler.post(mScrollToBottom);
			} else if (msg.what == 9) {// 隐藏未读标记

				// Hides the unread dot of the first row whose tag matches the record's cmdId, and
				// only in the open conversation.
				ChatDataVO vo = (ChatDataVO) msg.obj;
				if (vo == null || !targetId.equals(vo.targetId)) {
					return;
				}

				for (int i = 0; i < layout_2.getChildCount(); i++) {
					View v = layout_2.getChildAt(i);

					if (vo.cmdId.equals("" + v.getTag())) {
						if (v.findViewById(R.id.iv_unread) != null)
							v.findViewById(R.id.iv_unread).setVisibility(
									View.GONE);
						return;
					}
				}
			} else if (msg.what == 10) {// 讨论组名称更新
				// Title shows name followed by the member count in personList.
				aq.id(R.id.centerTitle).text(
						name + "(" + personList.size() + "人)");
			}
		};
	};

	/**
	 * The first record is always kept; later ones replace cvo only when
	 * ChatUtil.compareTime(cvo.createTime, vo.createTime) returns true.
	 */
	public void setCvo(ChatDataVO vo) {
		if (this.cvo == null) {
			this.cvo = vo;
		} else {// 把最后一条数据的时间赋值
			boolean next = ChatUtil.compareTime(this.cvo.createTime,
					vo.createTime);
			if (next) {
				this.cvo = vo;
			}
		}
	}

	/**
	 * Stores and draws an outgoing record but sends nothing; for voice, msg is a local file path
	 * and the server send happens in UploadHandler once the upload returns a url. That handler
	 * checks the stored message for privateKey to decide whether the url is encoded as well.
	 */
	public View sendVoiceChat(String msg, String type) {
		gcRam();
		int cmdId = getCmdId();
		String now = DateUtil.getNewDate();

		ChatDataVO vo = new ChatDataVO();
		vo.chatId = chatId;
		vo.cmdId = "" + cmdId;
		vo.createTime = now;
		vo.message = msg;
		vo.isMyself = "1";

		if (needReturn) {
			vo.other1 = "1";// 是否有回执
			if (clickIcon == 1) {
				aq.id(R.id.getReturnInfo).click();
			} else if (clickIcon == 2) {
				aq.id(R.id.privateMsg).click();
				try {
					if (MessageType.TYPE_VOICE.equals(type)) {
						// A private voice message stores the Des3-encoded path after privateKey;
						// other types only get the prefix.
						vo.message = ChatUtil.privateKey
								+ Des3.encode(vo.message);
					} else {
						vo.message = ChatUtil.privateKey + vo.message;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			vo.other1 = "0";
		}

		vo.isRead = "1";// 是否查看
		vo.isSendOK = "1";// 发送状态 成功
		vo.messageType = type;
		vo.userId = uservo.userId;
		vo.userName = uservo.personName;
		vo.targetId = targetId;// 单聊的时候目标ID就是人的userId
		// Only text and tip types clear the input box, so typed text survives a voice send.
		cleanInput(type);
		Constants.dbManager.addChat(vo);

		// Type 1 appends the row at the bottom; cacheData gets the raw msg, so the conversation
		// index never shows the encoded form.
		View v = setCache(vo, 1);
		cacheData(msg, now);
		return v;
	}

	/**
	 * Same as sendVoiceChat except that the input box is left untouched.
	 */
	public View sendVoiceChatReturn(String msg, String type) {
		gcRam();
		int cmdId = getCmdId();
		String now = DateUtil.getNewDate();

		ChatDataVO vo = new ChatDataVO();
		vo.chatId = chatId;
		vo.cmdId = "" + cmdId;
		vo.createTime = now;
		vo.message = msg;
		vo.isMyself = "1";

		if (needReturn) {
			vo.other1 = "1";// 是否有回执
			if (clickIcon == 1) {
				aq.id(R.id.getReturnInfo).click();
			} else if (clickIcon == 2) {
				aq.id(R.id.privateMsg).click();
				try {
					if (MessageType.TYPE_VOICE.equals(type)) {
						vo.message = ChatUtil.privateKey
								+ Des3.encode(vo.message);
					} else {
						vo.message = ChatUtil.privateKey + vo.message;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			vo.other1 = "0";
		}

		vo.isRead = "1";// 是否查看
		vo.isSendOK = "1";// 发送状态 成功
		vo.messageType = type;
		vo.userId = uservo.userId;
		vo.userName = uservo.personName;
		vo.targetId = targetId;// 单聊的时候目标ID就是人的userId
		Constants.dbManager.addChat(vo);

		View v = setCache(vo, 1);
		cacheData(msg, now);
		return v;
	}

	/**
	 * One-shot check: it returns true only when fromWap is "1" and tipTempForMe is set, and clears
	 * fromWap, so only the first caller after that gets the site tip format.
	 */
	public boolean isHtml() {
		boolean f = false;
		if ("1".equals(fromWap) && !ValidUtil.isNullOrEmpty(tipTempForMe)) {
			f = true;
			fromWap = "";
		}
		return f;
	}

	/**
	 * Maps isGroupChat "0" to "3" to the matching int and anything else to -1; the value is sent
	 * as targetType.
	 */
	public int getGroup() {
		if ("0".equals(isGroupChat)) {
			return 0;
		} else if ("1".equals(isGroupChat)) {
			return 1;
		} else if ("2".equals(isGroupChat)) {
			return 2;
		} else if ("3".equals(isGroupChat)) {
			return 3;
		} else {
			return -1;
		}
	}

	/**
	 * Builds and sends one message. A non-empty url replaces msg as the content sent. Tip types
	 * are wrapped in a JSON envelope with tip texts and the inner type and content, which setCache
	 * unwraps later for display.
	 */
	public void sendChat(String type, String msg, String url) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ChatDataVO vo = new ChatDataVO();
		if (!ValidUtil.isNullOrEmpty(url)) {
			dataMap.put("msgContent", url);
		} else {
			dataMap.put("msgContent", msg);
		}
		if (MessageType.TYPE_TIPJSON.equals(type)) {
			if (ValidUtil.isNullOrEmpty(copyMsg)) {
				// Site-sourced tips use the tip texts held in the fields; other tips take the
				// templates of product lastProName from Reload. In both, "[personName]" is
				// replaced with the user's personName.
				if (isHtml()) { // 如果来源是网站..走这里
					String tipJson;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tipForMe",
							tipTempForMe.replace("[personName]",
									uservo.personName));
					map.put("tip", tipTempForOther.replace("[personName]",
							uservo.personName));
					map.put("tipType", ProductKey.TIP_TYPE_HTML);
					map.put("msgContent", msg);
					map.put("msgType", MessageType.TYPE_TEXT);
					tipJson = JsonUtil.getJsonStr(map);
					System.err.println("tipJson:" + tipJson);
					dataMap.put("msgContent", tipJson);
					vo.message = tipJson;
				} else {
					String tipJson;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tipForMe",
							Reload.getMapByProName(lastProName)
									.get(ProductKey.TIPTEMPFORME).toString()
									.replace("[personName]", uservo.personName));
					map.put("tip",
							Reload.getMapByProName(lastProName)
									.get(ProductKey.TIPTEMPFOROTHER).toString()
									.replace("[personName]", uservo.personName));
					map.put("tipType", ProductKey.TIP_TYPE_HTML);
					map.put("msgContent", msg);
					map.put("msgType", MessageType.TYPE_TEXT);
					tipJson = JsonUtil.getJsonStr(map);
					System.err.println("tipJson:" + tipJson);
					dataMap.put("msgContent", tipJson);
					vo.message = tipJson;
				}
			}
		} else {
			vo.message = msg;
		}

		dataMap.put("msgType", type);
		dataMap.put("chatId", chatId);
		dataMap.put("needReceipt", needReturn ? "1" : "0");
		dataMap.put("target", targetId);
		dataMap.put("targetName", name);
		dataMap.put("targetType", getGroup());

		// Each send takes a fresh cmdId; it keys the stored record, the row tag and id, and the
		// server request.
		int cmdId = getCmdId();
		String now = DateUtil.getNewDate();

		vo.chatId = chatId;
		vo.cmdId = "" + cmdId;
		vo.createTime = now;
		vo.isMyself = "1";

		if (needReturn) {
			vo.other1 = "1";// 是否有回执
			// 回执
			if (clickIcon == 1) {
				aq.id(R.id.getReturnInfo).click();
				// 机密
			} else if (clickIcon == 2) {
				// For a private send the whole content, including any tip envelope, is passed
				// through Des3.encode and prefixed with privateKey; the stored record gets the
				// same string so the row is drawn as private.
				aq.id(R.id.privateMsg).click();
				try {
					String content = dataMap.get("msgContent") + "";
					content = Des3.encode(content);
					content = ChatUtil.privateKey + content;
					dataMap.put("msgContent", content);
					vo.message = content;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			vo.other1 = "0";
		}

		vo.isRead = "1";// 是否查看
		vo.isSendOK = "1";// 发送状态 成功
		vo.messageType = type;
		vo.userId = uservo.userId;
		vo.userName = uservo.personName;
		vo.targetId = targetId;// 单聊的时候目标ID就是人的userId

		// When disconnected, only a toast appears: nothing is stored or sent and the input is not
		// cleared, so the text stays for another try.
		if (!Constants.sessionManager.isConnect()) {
			ToastUtil.showLongMsg(this, "服务器连接失败");
		} else {
			// The order keeps the record saved before its row is drawn and before the request goes
			// out, so status updates can find it by cmdId.
			Constants.dbManager.addChat(vo);
			setCache(vo, 1);

			cleanInput(type);

			send(ReceiviType.SEND_MSG, cmdId, BroadcastType.Chat, dataMap);
			cacheData(msg, now);
		}
	}

	/**
	 * Clears the input box only for text and tip JSON types.
	 */
	public void cleanInput(String type) {
		if (MessageType.TYPE_TEXT.equals(type)
				|| MessageType.TYPE_TIPJSON.equals(type)) {
			aq.id(R.id.inputText).clear();
		}
	}

	/**
	 * Same as sendChat except that the input box is not cleared after sending.
	 */
	public void sendChatReturn(String type, String msg, String url) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ChatDataVO vo = new ChatDataVO();

		if (!ValidUtil.isNullOrEmpty(url)) {
			dataMap.put("msgContent", url);
		} else {
			dataMap.put("msgContent", msg);
		}
		if (MessageType.TYPE_TIPJSON.equals(type)) {
			if (ValidUtil.isNullOrEmpty(copyMsg)) {
				if (isHtml()) { // 如果来源是网站..走这里
					String tipJson;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tipForMe",
							tipTempForMe.replace("[personName]",
									uservo.personName));
					map.put("tip", tipTempForOther.replace("[personName]",
							uservo.personName));
					map.put("tipType", ProductKey.TIP_TYPE_HTML);
					map.put("msgContent", msg);
					map.put("msgType", MessageType.TYPE_TEXT);
					tipJson = JsonUtil.getJsonStr(map);
					System.err.println("tipJson:" + tipJson);
					dataMap.put("msgContent", tipJson);
					vo.message = tipJson;
				} else {
					String tipJson;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tipForMe",
							Reload.getMapByProName(lastProName)
									.get(ProductKey.TIPTEMPFORME).toString()
									.replace("[personName]", uservo.personName));
					map.put("tip",
							Reload.getMapByProName(lastProName)
									.get(ProductKey.TIPTEMPFOROTHER).toString()
									.replace("[personName]", uservo.personName));
					map.put("tipType", ProductKey.TIP_TYPE_HTML);
					map.put("msgContent", msg);
					map.put("msgType", MessageType.TYPE_TEXT);
					tipJson = JsonUtil.getJsonStr(map);
					System.err.println("tipJson:" + tipJson);
					dataMap.put("msgContent", tipJson);
					vo.message = tipJson;
				}
			}
		} else {
			vo.message = msg;
		}
		dataMap.put("msgType", type);
		dataMap.put("chatId", chatId);
		dataMap.put("needReceipt", needReturn ? "1" : "0");
		dataMap.put("target", targetId);
		dataMap.put("targetName", name);
		dataMap.put("targetType", getGroup());

		int cmdId = getCmdId();
		String now = DateUtil.getNewDate();

		vo.chatId = chatId;
		vo.cmdId = "" + cmdId;
		vo.createTime = now;
		vo.isMyself = "1";

		if (needReturn) {
			vo.other1 = "1";// 是否有回执
			// 回执
			if (clickIcon == 1) {
				aq.id(R.id.getReturnInfo).click();
				// 机密
			} else if (clickIcon == 2) {
				aq.id(R.id.privateMsg).click();
				try {
					String content = dataMap.get("msgContent") + "";
					content = Des3.encode(content);
					content = ChatUtil.privateKey + content;
					dataMap.put("msgContent", content);
					vo.message = content;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			vo.other1 = "0";
		}

		vo.isRead = "1";// 是否查看
		vo.isSendOK = "1";// 发送状态 成功
		vo.messageType = type;
		vo.userId = uservo.userId;
		vo.userName = uservo.personName;
		vo.targetId = targetId;

		if (!Constants.sessionManager.isConnect()) {
			ToastUtil.showLongMsg(this, "服务器连接失败");
		} else {
			Constants.dbManager.addChat(vo);
			setCache(vo, 1);
			send(ReceiviType.SEND_MSG, cmdId, BroadcastType.Chat, dataMap);
			cacheData(msg, now);
		}
	}

	/**
	 * Posts the conversation index update to mHandler: start is advanced, and the index row for
	 * targetId is added if absent or updated if present, with unread "0" and msg as the preview.
	 */
	public void cacheData(final String msg, final String now) {
		// 缓存
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				start++;
				Map<String, Object> indexMap = new HashMap<String, Object>();
				indexMap.put(MapUtil.MAP_CHATID, chatId);
				indexMap.put(MapUtil.MAP_TARGET_ID, targetId);
				indexMap.put(MapUtil.MAP_CONTENT, msg);
				indexMap.put(MapUtil.MAP_DATE, now);
				indexMap.put(MapUtil.MAP_UNREAD, "0");
				indexMap.put(MapUtil.MAP_NAME, name);
				indexMap.put(MapUtil.MAP_ISGROUP, isGroupChat);
				if (!Constants.dbManager.hasChat(uservo.userId, targetId)) {
					Constants.dbManager.addCacheMap(indexMap);
				} else {
					Constants.dbManager.updateCache(indexMap, false);
				}

				checkShowPro();
			}
		});
	}

	/**
	 * Draws one record and returns its row view. Type 0 inserts at the top (history) and any other
	 * value appends at the bottom (new). Tip JSON records are first unwrapped into their inner
	 * type and content, and an empty one becomes an empty text.
	 */
	public View setCache(ChatDataVO vo, int type) {

		boolean isTipJson = false;
		if (MessageType.TYPE_TIPJSON.equals(vo.messageType)) {
			if (ValidUtil.isNullOrEmpty(vo.message)) {
				vo.message = "";
				vo.messageType = MessageType.TYPE_TEXT;
			} else {
				Map<String, Object> map = JsonUtil.json2Map(vo.message);
				String msgType = map.get("msgType").toString();
				vo.messageType = msgType;
				vo.message = map.get("msgContent").toString();
			}
			isTipJson = true;
		}

		View v;
		// The privateKey check comes first, so a private message always uses the private row
		// whatever its type.
		if (vo.message.contains(ChatUtil.privateKey)) {
			v = new DrawPrivateItemView(this).getItem(vo, type);
		} else if (MessageType.TYPE_TASK.equals(vo.messageType)) {
			v = new DrawTaskItemView(this).getItem(vo, type);
		} else if (MessageType.TYPE_VOICE.equals(vo.messageType)) {
			v = new InquirerVoiceLayout(this).getItem(vo, type);
		} else if (MessageType.TYPE_MAP.equals(vo.messageType)) {
			v = new DrawMapItemView(this).getItem(vo, type);
		} else if (MessageType.TYPE_CARD.equals(vo.messageType)) {
			v = new DrawCardItemView(this)
					.getItem(vo, type, isGroupChat);
		} else {
			v = new DrawItemView(this).getItem(vo, type,
					isTipJson);
		}

		// The view id mirrors a numeric cmdId so handler message 4 can match it with arg1; a
		// non-numeric id leaves the default id.
		if (ValidUtil.isNumeric(vo.cmdId)) {
			v.setId(Integer.parseInt(vo.cmdId));
		}

		if (type == 0) {
			layout_2.addView(v, 0);
		} else {
			layout_2.addView(v);
		}

		start++;
		updateNotify();

		// A new incoming message scrolls down only if scrollItem says the list is near the bottom;
		// otherwise the newMsg banner shows a preview. Own messages and history rows always hide
		// the banner and scroll to the bottom.
		if ("0".equals(vo.isMyself) && type == 1) {// 新的消息
			if (scrollItem()) {
				aq.id(R.id.newMsg).gone();
				mHandler.post(mScrollToBottom);
			} else {
				aq.id(R.id.newMsg).visible();
				aq.id(R.id.newMsg).text(getNewMsg(vo));
			}
		} else {
			aq.id(R.id.newMsg).gone();
			mHandler.post(mScrollToBottom);
		}

		checkHaveImp();
		checkHavePri();
		checkShowPro();

		return v;
	}

	/**
	 * Builds the banner text. The private check comes first, then other1 = "1", then the message
	 * type. For example, a card message {"title":"A"} gives "[新发言]A", and a card that fails to
	 * parse gives just "[新发言]".
	 */
	public String getNewMsg(ChatDataVO vo) {
		String msg = "";
		if (vo.message.contains(ChatUtil.privateKey)) {
			msg = "机密消息";
		} else if ("1".equals(vo.other1)) {
			msg = getString(R.string.import_info_string);
		} else if (MessageType.TYPE_MAP.equals(vo.messageType)) {
			msg = vo.message;
		} else if (MessageType.TYPE_TEXT.equals(vo.messageType)) {
			msg = vo.message;
		} else if (MessageType.TYPE_VOICE.equals(vo.messageType)) {
			msg = "语音";
		} else if (MessageType.TYPE_IMAGE.equals(vo.messageType)) {
			msg = "图片";
		} else if (MessageType.TYPE_CARD.equals(vo.messageType)) {
			try {
				msg = new JSONObject(vo.message).getString("title");
			} catch (Exception e) {
			}
		} else if (MessageType.TYPE_TASK.equals(vo.messageType)) {
			msg = "新的任务";
		} else if (MessageType.TYPE_TIPJSON.equals(vo.messageType)) {
			try {
				msg = new JSONObject(vo.message).getString("msgContent");
			} catch (Exception e) {
			}
		} else {
			msg = vo.message;
		}

		return "[新发言]" + msg;
	}

	/**
	 * Starts the 10-second send-status poll; stopTask cancels it.
	 */
	public void startTask() {
		handler.post(taskRunable);
	}

	public void stopTask() {
		handler.removeCallbacks(taskRunable);
	}

	/**
	 * Opens the important-message dialog for a single record; it can only be closed from inside
	 * the dialog.
	 */
	public void showPrivateImpDialog(ChatDataVO privo) {

		List<ChatDataVO> list = new ArrayList<ChatDataVO>();
		list.add(privo);

		importantDialog = new DialogImportant(this, R.style.dialog, list,
				targetId, name, true);
		importantDialog.setCanceledOnTouchOutside(false);
		importantDialog.show();
	}

	/**
	 * Shows the count of unread important messages for this target in the tip banner, or hides the
	 * banner when there are none.
	 */
	public void checkHaveImp() {
		List<ChatDataVO> volist = Constants.dbManager.getUnreadImpList(targetId);
		if (volist.size() > 0) {
			aq.id(R.id.tv_tips).text(
					"您有" + volist.size() + "条"
							+ getString(R.string.import_info_count) + "，请点击查看！");
			showTip();
		} else {
			hideTip();
		}
	}

	/**
	 * Animates in only from GONE, so repeated calls do not replay the animation; hideTip likewise
	 * only acts on a VISIBLE banner.
	 */
	public void showTip() {

		if (aq.id(R.id.chattip).getView().getVisibility() == View.GONE) {
			aq.id(R.id.chattip).animate(R.anim.push_top_in);
			aq.id(R.id.chattip).visible();
		}
	}

	public void hideTip() {
		if (aq.id(R.id.chattip).getView().getVisibility() == View.VISIBLE) {
			aq.id(R.id.chattip).animate(R.anim.push_right_out);
			aq.id(R.id.chattip).gone();
		}
	}

	/**
	 * Same pattern as checkHaveImp for unread private messages, using the second banner.
	 */
	public void checkHavePri() {
		List<ChatDataVO> volist = Constants.dbManager.getUnreadPriList(targetId);
		if (volist.size() > 0) {
			aq.id(R.id.tv_tips_pri).text(
					"您有" + volist.size() + "条机密未读消息，请点击查看！");
			showPriTip();
		} else {
			hidePriTip();
		}
	}

	public void showPriTip() {

		if (aq.id(R.id.chattip_pri).getView().getVisibility() == View.GONE) {
			aq.id(R.id.chattip_pri).animate(R.anim.push_top_in);
			aq.id(R.id.chattip_pri).visible();
		}
	}

	public void hidePriTip() {
		if (aq.id(R.id.chattip_pri).getView().getVisibility() == View.VISIBLE) {
			aq.id(R.id.chattip_pri).animate(R.anim.push_right_out);
			aq.id(R.id.chattip_pri).gone();
		}
	}

	/**
	 * Empty here; setCache and cacheData call it after every row and index update, so an override
	 * in a subclass runs at those points.
	 */
	public void checkShowPro() {
	}

	/**
	 * Shows or hides the protip banner under the same GONE or VISIBLE rule as showTip.
	 */
	public void showProTip() {

		if (aq.id(R.id.protip).getView().getVisibility() == View.GONE) {
			aq.id(R.id.protip).animate(R.anim.push_top_in);
			aq.id(R.id.protip).visible();
		}
	}

	public void hideProTip() {
		if (aq.id(R.id.protip).getView().getVisibility() == View.VISIBLE) {
			aq.id(R.id.protip).animate(R.anim.push_right_out);
			aq.id(R.id.protip).gone();
		}
	}

	/**
	 * Uses the unread count across all conversations: a silent notification when above zero,
	 * otherwise the notification is cleared.
	 */
	public void updateNotify() {
		int unread = Constants.dbManager.getCountUnread();
		if (unread > 0) {
			Constants.notifier.notifySilence(true, "您还有" + unread + "条未读消息");
		} else {
			Constants.notifier.clear(true);
		}
	}

	/**
	 * Checks whether the viewport is near the bottom. The hidden distance below is content height
	 * minus viewport minus scrollY, compared with the heights of the last two rows. Example: 3000
	 * - 1000 - 1800 = 200 against rows of 150 and 120 gives true (200 <= 270); 100 would also hide
	 * the banner (100 <= 150); 400 gives false.
	 */
	public boolean scrollItem() {
		boolean isBottom = false;
		// 有数据是滚到最下面
		if (layout_2.getChildCount() == 0) {
			isBottom = true;
		} else {
			int conLength = layout_2.getMeasuredHeight();
			int viewVisible = scroll.getHeight();
			int viewHide = scroll.getScrollY();
			int lastItmeHeight = 0;
			int lastItem2Height = 0;

			if (layout_2.getChildCount() > 0) {
				lastItmeHeight = layout_2.getChildAt(
						layout_2.getChildCount() - 1).getMeasuredHeight();
			}

			if (layout_2.getChildCount() > 1) {
				lastItem2Height = layout_2.getChildAt(
						layout_2.getChildCount() - 2).getMeasuredHeight();
				lastItmeHeight = lastItmeHeight + lastItem2Height;
			}
			Log.e("lastItemHeight:" + lastItmeHeight);
			if (conLength - viewVisible - viewHide > lastItmeHeight) {
				isBottom = false;
			} else if ((conLength - viewVisible - viewHide <= (lastItmeHeight - lastItem2Height))) {
				aq.id(R.id.newMsg).gone();
				isBottom = true;
			} else {
				isBottom = true;
			}
		}
		return isBottom;
	}

	/**
	 * Sends a forwarded message once, after the first page loads, and then clears it. Tip JSON is
	 * unwrapped first. Images and cards go through sendChat, voice uses copyMsg as a local path to
	 * draw and upload, and anything else goes through the send button.
	 */
	public void sendCopyMsg() {
		if (!ValidUtil.isNullOrEmpty(copyMsg)) {
			if (MessageType.TYPE_TIPJSON.equals(msgtype)) {
				Map<String, Object> map = JsonUtil.json2Map(copyMsg);
				msgtype = map.get("msgType").toString();
				copyMsg = map.get("msgContent").toString();
			}

			if (MessageType.TYPE_IMAGE.equals(msgtype)) {
				sendChat(MessageType.TYPE_IMAGE, copyMsg, "");
			} else if (MessageType.TYPE_VOICE.equals(msgtype)) {
				File file = new File(copyMsg);
				voicePath = copyMsg;
				View v = sendVoiceChat(voicePath, MessageType.TYPE_VOICE);
				sendVoice(file, v);
			} else if (MessageType.TYPE_CARD.equals(msgtype)) {
				sendChat(MessageType.TYPE_CARD, copyMsg, "");
			} else {
				copySendMsg(copyMsg);
			}

			copyMsg = "";
			msgtype = "";
		}
	}

	/**
	 * 获取PublicMap存到map中
	 */
	public void getPublic() {

		// A cached public profile is parsed and its menu built on the handler thread; otherwise a
		// profile request is sent from a new thread and the answer arrives through the session
		// broadcasts.
		final PublicCache pcache = Constants.dbManager.getPublicByTargetId(targetId);
		if (pcache != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					publicMap = JsonUtil.json2Map(pcache.content);
					initPublicMenu();
				}
			});
		} else {
			new Thread() {
				public void run() {
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("publicId", targetId);
					send(ReceiviType.PUBLIC_USER_INFO, getCmdId(),
							BroadcastType.Chat, dataMap);
				};
			}.start();
		}
	}

	/**
	 * 解析publicMap
	 */
	public void initPublicMenu() {
		// isSetMenu "1" shows the menu toggle and the menu layout; any other value hides them
		// along with the bottom bar. Then, when menuJson is non-empty, DrawMenu builds the menu
		// view and it is added to publicMenuLayout.
		String isSetMenu = publicMap.get("isSetMenu") + "";
		if ("1".equals(isSetMenu)) {// 显示
			aq.id(R.id.showMenu).visible();
			whatMenu(true);
		} else if ("2".equals(isSetMenu)) {// 不显示
			aq.id(R.id.showMenu).gone();
			whatMenu(false);
			aq.id(R.id.lay_inquirer_bottom).gone();
		} else {
			aq.id(R.id.showMenu).gone();
			whatMenu(false);
			aq.id(R.id.lay_inquirer_bottom).gone();
		}
		// 显示公众号菜单
		String menuJson = publicMap.get("menuJson") + "";
		if (!ValidUtil.isNullOrEmpty(menuJson)) {
			List<Map<String, Object>> menuList = JsonUtil
					.jsonArray2List(menuJson);
			View v = new DrawMenu(this, menuList).getMenu(isSetMenu);
			publicMenuLayout.addView(v);
		} else {
			aq.id(R.id.showMenu).gone();
			whatMenu(false);
		}

	}

	/**
	 * 是否为群成员
	 */
	public void isGroupMerber() {
		// Sends the group membership request from a new thread; the result comes back through the
		// session broadcasts.
		new Thread() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("groupId", targetId);
				send(ReceiviType.IS_GROUP_MEMBER, getCmdId(),
						BroadcastType.Chat, dataMap);
			};
		}.start();
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		// Sends the user-info request for targetId from a new thread.
		new Thread() {
			public void run() {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("userId", targetId);
				send(ReceiviType.USER_INFO, getCmdId(), BroadcastType.Chat,
						paramMap);
			};
		}.start();
	}

	/**
	 * Scrolls to content height minus viewport height, for example 2400 - 1000 = 1400; when the
	 * content fits on screen nothing happens.
	 */
	public Runnable mScrollToBottom = new Runnable() {
		@Override
		public void run() {
			int off = layout_2.getMeasuredHeight() - scroll.getHeight();
			if (off > 0) {
				scroll.scrollTo(0, off);
			}
		}
	};

	/**
	 * Scrolls down by the height added above the old first row, then resets both offsets so the
	 * next load measures from zero.
	 */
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

	public void reset() {
		addCacheFront = 0;
		addHight = 0;
	}

	/**
	 * Runs every 10 seconds: each row whose loading icon is still visible and not already tagged
	 * "1" is looked up by its tag. If ChatUtil.moreThanSecond says over 30 seconds have passed
	 * since createTime, the record is marked failed and the icon shows send_fail.
	 */
	public void validSendTask() {
		Log.i("轮询一轮>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

		for (int i = 0; i < layout_2.getChildCount(); i++) {

			View v = layout_2.getChildAt(i);
			ImageView image = (ImageView) v.findViewById(R.id.loadImage);

			if (image != null && image.getVisibility() == View.VISIBLE
					&& !"1".equals(image.getTag())) {

				ChatDataVO cv = Constants.dbManager
						.findChatByCmdIdOrMsgId(v.getTag() + "");

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String newTime = sdf.format(new Date());

				boolean flag = ChatUtil.moreThanSecond(cv.createTime, newTime,
						30);
				if (flag) {
					Constants.dbManager.msgSendFailed(cv.cmdId);
					image.setTag(1);
					image.setBackgroundResource(R.drawable.send_fail);
				}
			}
		}
	}

	/**
	 * Always closes the sticker panel; when hiding, it also resets the face button's tag to 0.
	 */
	public void showHideLayout(boolean show) {
		goneHideLayout();
		if (!show) {
			aq.id(R.id.face).tag(0);
		}
	}

	/**
	 * Only sets the loading text when show is true; false does nothing here.
	 */
	public void showOrHideProgress(boolean show) {
		if (show) {
			aq.id(R.id.tv_text).text(" 正在获取数据...");
		}
	}

	public boolean isShowing() {
		return aq.id(R.id.progressLayout).getView().getVisibility() == View.VISIBLE;
	}

	/**
	 * Turns a send result into a handler message: success becomes what 4 and failure what 3, with
	 * requestId as arg1. The work then runs on the handler's thread.
	 */
	public void updateChatUi(boolean isSendOk, ChatDataVO vo, int requestId) {
		int what = isSendOk ? 4 : 3;
		handler.obtainMessage(what, requestId, 0, vo).sendToTarget();
	}

	/**********************
	 * 发送图片
	 ********************************/
	public void sendPhoto(File file, View view) {
		// 处理图片
		HttpHelper httpHelper = new HttpHelper();
		// Uploads the image as a multipart file. The suffix comes from the static
		// ChatUtil.isHorImg flag, and the result is delivered to an UploadPicHandler bound to the
		// row view.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("deviceId", Constants.deviceId);
		paramMap.put("file", file);
		paramMap.put("appId", Constants.appId);
		paramMap.put("sufix",
				ChatUtil.isHorImg ? "horizontal.jpg" : "vertical.jpg");
		paramMap.put("verifyCode", getVerifyCode());
		httpHelper.callHttp(SERVER_URL
				+ getResources().getString(R.string.upload_file), paramMap,
				HttpMethodType.FILE, new UploadPicHandler(view));
	}

	/**
	 * Receives the upload result for one image row. what 0 carries the response body and what 1 a
	 * failure. The row view's tag is the cmdId used to reload the stored record.
	 */
	public class UploadPicHandler extends Handler {
		public View view;

		public UploadPicHandler(View view) {
			this.view = view;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject json = new JSONObject(msg.obj + "");
					// Any code other than "0" counts as a failed upload: the row shows send_fail
					// and is tagged "1" so validSendTask skips it, and the record is marked
					// failed.
					if (!"0".equals(json.optString("code"))) {
						Log.e("=========图片上传失败=========：" + msg.obj);
						ImageView image = (ImageView) view
								.findViewById(R.id.loadImage);
						if (image.getBackground() instanceof AnimationDrawable) {
							AnimationDrawable animationD = (AnimationDrawable) image
									.getBackground();
							animationD.stop();
						}
						image.setBackgroundResource(R.drawable.send_fail);
						image.setTag("1");
						image.setVisibility(View.VISIBLE);

						ChatDataVO vo = Constants.dbManager
								.findChatByCmdIdOrMsgId(view.getTag() + "");
						Constants.dbManager.msgSendFailed(vo.cmdId);

						// Dismisses the voice tip dialog after 1.5 seconds through inquirerHandle
						// message 404.
						inquirerHandle.sendEmptyMessageDelayed(404, 1500);
						return;
					}

					Log.e("=========图片上传成功=========："+ msg.obj);

					// If data.url is missing, the JSONException is caught and the row keeps
					// loading until validSendTask marks it failed after 30 seconds.
					String url = json.getJSONObject("data").getString("url");
					
					ChatDataVO vo = Constants.dbManager
							.findChatByCmdIdOrMsgId(view.getTag() + "");
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("msgContent", url);


					// Private status comes from the stored message, so a row saved with the
					// privateKey prefix also sends its url encoded.
					if (vo.message.contains(ChatUtil.privateKey)) {
						try {
							String content = dataMap.get("msgContent") + "";
							content = Des3.encode(content);
							content = ChatUtil.privateKey + content;
							dataMap.put("msgContent", content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					dataMap.put("msgType", MessageType.TYPE_IMAGE);

					// isHtml consumes the site flag, so only the first upload after a site tip is
					// wrapped as tip JSON.
					if (isHtml()) {// 这里判断是网站需要'你,他'

						String tipJson;

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tipForMe",
								tipTempForMe.replace("[personName]",
										uservo.personName));
						map.put("tip", tipTempForOther.replace("[personName]",
								uservo.personName));
						map.put("tipType", ProductKey.TIP_TYPE_HTML);
						map.put("msgContent", url);
						map.put("msgType", MessageType.TYPE_IMAGE);
						tipJson = JsonUtil.getJsonStr(map);
						System.err.println("tipJson:" + tipJson);
						dataMap.put("msgContent", tipJson);
						vo.message = tipJson;
						dataMap.put("msgType", MessageType.TYPE_TIPJSON);
					}

					dataMap.put("chatId", chatId);
					dataMap.put("needReceipt", vo.other1);
					dataMap.put("target", targetId);
					dataMap.put("targetName", name);
					dataMap.put("targetType", getGroup());

					// Reuses the record's own cmdId so the later status update matches this row.
					Constants.sessionManager.send(ReceiviType.SEND_MSG,
							Integer.parseInt(vo.cmdId), BroadcastType.Chat,
							dataMap);
					// The stored message becomes the plain url when tipTempForMe is set, and
					// otherwise the content actually sent, which may be encoded.
					Constants.dbManager.updateChatMsg(vo.cmdId,
							!ValidUtil.isNullOrEmpty(tipTempForMe) ? url
									: dataMap.get("msgContent") + "");

					// 直接改数据库 等回执发送状态

					if ((dataMap.get("msgContent") + "")
							.contains(ChatUtil.privateKey)) {
						Constants.dbManager.updateIndexMsg(vo.targetId,
								"机密消息");
					} else {
						Constants.dbManager.updateIndexMsg(vo.targetId, "图片");
						ImageView image = (ImageView) view
								.findViewById(R.id.imgview);
						// Loads the uploaded image into the row from FILE_SERVER_URL + url; the
						// placeholder depends on whether the message contains ChatUtil.hor.
						ImageViewTool.getAsyncImageBg(Constants.FILE_SERVER_URL + url,
								image, vo.message.contains(ChatUtil.hor) ? R.drawable.load_fail_hor : R.drawable.img_bg_ver, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Transport failure: the row shows send_fail and the record is marked failed; the
				// dialog is not dismissed on this path.
				Log.e("==============失败===========：" + msg.obj);
				ImageView image = (ImageView) view.findViewById(R.id.loadImage);
				if (image.getBackground() instanceof AnimationDrawable) {
					AnimationDrawable animationD = (AnimationDrawable) image
							.getBackground();
					animationD.stop();
				}
				image.setBackgroundResource(R.drawable.send_fail);
				image.setTag("1");

				ChatDataVO vo = Constants.dbManager.findChatByCmdIdOrMsgId(view
						.getTag() + "");
				Constants.dbManager.msgSendFailed(vo.cmdId);

				Object throwable = msg.obj;
				Log.e(throwable.toString());

				break;
			default:
				break;
			}
		}
	}

	/**********************
	 * 发送语音
	 ********************************/
	public void sendVoice(File file, View view) {
		// Uploads the recorded AMR file and hands the result to an UploadHandler bound to the
		// voice row.
		HttpHelper httpHelper = new HttpHelper();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("deviceId", Constants.deviceId);
		paramMap.put("file", file);
		paramMap.put("appId", Constants.appId);
		paramMap.put("sufix", "amr");
		paramMap.put("verifyCode", getVerifyCode());
		httpHelper.callHttp(SERVER_URL
				+ getResources().getString(R.string.upload_file), paramMap,
				HttpMethodType.FILE, new UploadHandler(view));

	}

	/**
	 * Receives the voice upload result. It has the same success and failure paths as
	 * UploadPicHandler, but the stored message is not rewritten with the url.
	 */
	public class UploadHandler extends Handler {
		public View view;

		public UploadHandler(View view) {
			this.view = view;
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			// Resumes playback that startRecorder paused for recording; this runs for every
			// message, success or failure.
			if (RecoderVoice.isPause) {
				RecoderVoice.isPause = false;
				if (RecoderVoice.mediaPlayer != null) {
					RecoderVoice.mediaPlayer.start();
				}
			}

			switch (msg.what) {
			case 0:
				try {

					JSONObject json = new JSONObject(msg.obj + "");
					if (!"0".equals(json.optString("code"))) {
						Log.e("================失败=================:" + msg.obj);
						ImageView image = (ImageView) view
								.findViewById(R.id.loadImage);
						if (image.getBackground() instanceof AnimationDrawable) {
							AnimationDrawable animationD = (AnimationDrawable) image
									.getBackground();
							animationD.stop();
						}
						image.setBackgroundResource(R.drawable.send_fail);
						image.setTag("1");
						image.setVisibility(View.VISIBLE);

						ChatDataVO vo = Constants.dbManager
								.findChatByCmdIdOrMsgId(view.getTag() + "");
						Constants.dbManager.msgSendFailed(vo.cmdId);

						inquirerHandle.sendEmptyMessageDelayed(404, 1500);
						return;
					}
					Log.e("================成功=================:" + msg.obj);
					String url = json.getJSONObject("data").getString("url");
					Log.e(msg.obj + "");
					ChatDataVO vo = Constants.dbManager
							.findChatByCmdIdOrMsgId(view.getTag() + "");
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("msgContent", url);

					if (vo.message.contains(ChatUtil.privateKey)) {
						try {
							String content = dataMap.get("msgContent") + "";
							content = Des3.encode(content);
							content = ChatUtil.privateKey + content;
							dataMap.put("msgContent", content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					dataMap.put("msgType", MessageType.TYPE_VOICE);

					if (isHtml()) {// 这里判断是网站需要'你,他'

						String tipJson;

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tipForMe",
								tipTempForMe.replace("[personName]",
										uservo.personName));
						map.put("tip", tipTempForOther.replace("[personName]",
								uservo.personName));
						map.put("tipType", ProductKey.TIP_TYPE_HTML);
						map.put("msgContent", url);
						map.put("msgType", MessageType.TYPE_VOICE);
						tipJson = JsonUtil.getJsonStr(map);
						System.err.println("tipJson:" + tipJson);
						dataMap.put("msgContent", tipJson);
						vo.message = tipJson;
						dataMap.put("msgType", MessageType.TYPE_TIPJSON);
					}
					dataMap.put("chatId", chatId);
					dataMap.put("needReceipt", vo.other1);
					dataMap.put("target", targetId);
					dataMap.put("targetName", name);
					dataMap.put("targetType", getGroup());

					Constants.sessionManager.send(ReceiviType.SEND_MSG,
							Integer.parseInt(vo.cmdId), BroadcastType.Chat,
							dataMap);

					// The index preview shows the private label when the sent content carries
					// privateKey, otherwise the voice label.
					if ((dataMap.get("msgContent") + "")
							.contains(ChatUtil.privateKey)) {
						Constants.dbManager.updateIndexMsg(vo.targetId,
								"机密消息");
					} else {
						Constants.dbManager.updateIndexMsg(vo.targetId, "语音");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Transport failure marks the row failed and schedules the tip dialog dismissal.
			case 1:
				Log.e("==============语音发送失败===========:" + msg.obj);
				ImageView image = (ImageView) view.findViewById(R.id.loadImage);
				if (image.getBackground() instanceof AnimationDrawable) {
					AnimationDrawable animationD = (AnimationDrawable) image
							.getBackground();
					animationD.stop();
				}
				image.setBackgroundResource(R.drawable.send_fail);
				image.setTag("1");

				ChatDataVO vo = Constants.dbManager.findChatByCmdIdOrMsgId(view
						.getTag() + "");
				Constants.dbManager.msgSendFailed(vo.cmdId);

				inquirerHandle.sendEmptyMessageDelayed(404, 1500);

				Object throwable = msg.obj;
				Log.e(throwable.toString());
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Marks a message as read through MsgStatusMark on a new thread.
	 */
	public void sendIsRead(final String msgId) {
		new Thread() {
			public void run() {
				MsgStatusMark.markMsgIsReaded(msgId);
			};
		}.start();
	}

	public void updateDb(String msgId) {
		Constants.dbManager.updateIsReadImp(targetId, msgId);
	}

	/**
	 * Drops the reference after dismissing, so the next showPop creates a new window.
	 */
	public void closePop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Opens the security-code dialog only if none is showing. The sure button carries the record's
	 * cmdId as its tag. A non-empty code is sent as its getMd5PWD value, and the answer arrives
	 * through the session broadcasts.
	 */
	public void showDialogPrivate(ChatDataVO vo) {
		if (common == null || !common.isShowing()) {
			common = new DialogCommon(this, R.style.dialog);
			common.setContentView(R.layout.dialog_private);
			common.setCanceledOnTouchOutside(false);
			common.show();

			common.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							common.dismiss();
						}
					});

			final EditText priEdit = (EditText) common
					.findViewById(R.id.safePassword);

			if (vo != null) {
				common.findViewById(R.id.sure).setTag(vo.cmdId);
			}

			common.findViewById(R.id.sure).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Constants.sessionManager.isConnect()) {
								ToastUtil.showLongMsg(ChatBaseActivity.this,
										"服务器连接失败");
							} else {
								if (ValidUtil.isNullOrEmpty(""
										+ priEdit.getText())) {
									ToastUtil
											.showShortMsg(ChatBaseActivity.this,
													getString(R.string.please_input_safe_code_hint));
								} else {
									Map<String, Object> dataMap = new HashMap<String, Object>();
									dataMap.put("pwd",
											getMd5PWD(priEdit.getText()
													.toString()));
									Constants.sessionManager
											.send(ReceiviType.SAFE_CODE_VALID,
													getCmdId(),
													BroadcastType.Chat, dataMap);
								}
							}
						}
					});
		}
	}

	/**
	 * Connects the sticker button, panel and input box, and registers this activity as listener;
	 * goneHideLayout uses _panel, so this must run first.
	 */
	protected void initEmojiInfo() {
		_btnEmo = (StickerButton) findViewById(R.id.btnEmo);

		_panel = (StickerInputView) findViewById(R.id.hideLayout);
		_edit = (StickerEditText) findViewById(R.id.inputText);
		_btnEmo.setStickerInputView(_panel);
		_panel.setRootView(findViewById(R.id.defaultLayout));
		_panel.setStickerEditText(_edit);
		_panel.setStickerButton(_btnEmo);
		_panel.setStickerInputListener(this);
	}

	/**
	 * Closes the sticker panel only if it is open.
	 */
	public void goneHideLayout() {
		if (_panel.isPopup()) {
			_panel.dismiss();
		}
	}

	/**
	 * A long press starts recording only when no recorder exists, and returning true consumes the
	 * press.
	 */
	public View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			if (mMediaRecorder == null) {
				btnActionDown();
			}
			return true;
		}
	};

	public String voicePath;

	/**
	 * Shows either the public menu or the normal input bar, never both.
	 */
	public void whatMenu(boolean isShow) {
		if (isShow) {
			aq.id(R.id.publicMenuLayout).visible();
			aq.id(R.id.defaultLayout).gone();
		} else {
			aq.id(R.id.publicMenuLayout).gone();
			aq.id(R.id.defaultLayout).visible();
		}
	}

	/********** 语音录制 *********/
	protected int voiceCurrent;

	/**
	 * Needs external storage in the "mounted" state, otherwise a toast appears. Recordings go into
	 * a folder named by the yyyyMMdd pattern under filePath. The prompt is either the inline say
	 * layout or a tip dialog in mode 0, and recording starts right after.
	 */
	public void btnActionDown() {
		if (Environment.getExternalStorageState().equals("mounted")) {

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String dataString = s.format(new Date());
			mRecAudioPath = new File(filePath + dataString + File.separator);
			if (!mRecAudioPath.exists()) {
				mRecAudioPath.mkdirs();
			}

			if (lockLongPressKey) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						setSayLayout(0);
					}
				});
			} else {
				inquirerTipDialog = new InquirerTipDialog(this,
						R.style.InquirerDialogTheme, 0);
				inquirerTipDialog.setCanceledOnTouchOutside(true);
				if (!inquirerTipDialog.isShowing()) {
					inquirerTipDialog.show();
				}
			}
			startRecorder();
		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 0 shows the first tip panel and toggles its animation, 1 the second panel, and any other
	 * value the third; the whole layout is shown in every case.
	 */
	public void setSayLayout(int isSuccess) {
		View v = aq.id(R.id.showSayLoadingLayout).getView();
		if (isSuccess == 0) {
			v.findViewById(R.id.inquirar_tip_rel).setVisibility(View.VISIBLE);
			v.findViewById(R.id.inquirar_tip_rel2).setVisibility(View.GONE);
			v.findViewById(R.id.inquirar_tip_rel3).setVisibility(View.GONE);

			ImageView imageView = (ImageView) v
					.findViewById(R.id.inquirar_tip_image);
			imageView.setBackgroundResource(R.drawable.img_inquirer_mictip);
			loadAnimation(imageView);

		} else if (isSuccess == 1) {
			v.findViewById(R.id.inquirar_tip_rel).setVisibility(View.GONE);
			v.findViewById(R.id.inquirar_tip_rel2).setVisibility(View.VISIBLE);
			v.findViewById(R.id.inquirar_tip_rel3).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.inquirar_tip_rel).setVisibility(View.GONE);
			v.findViewById(R.id.inquirar_tip_rel2).setVisibility(View.GONE);
			v.findViewById(R.id.inquirar_tip_rel3).setVisibility(View.VISIBLE);
		}
		aq.id(R.id.showSayLoadingLayout).visible();
	}

	// 切换帧动画的播放状态
	public void loadAnimation(ImageView imageView) {

		// Toggles the frame animation; the view background must be an AnimationDrawable or the
		// cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		} else {
			animationDrawable.start();
		}
	}

	/**
	 * Base folder for voice recordings; btnActionDown adds a dated subfolder.
	 */
	public String filePath = SDCardUtil.getVoiceDir() + "/";
	public MediaRecorder mMediaRecorder;
	public File mRecAudioPath, mRecAudioFile;
	public String strTempFile = "inquirer_";

	/**
	 * Pauses any RecoderVoice playback and sets isPause so UploadHandler resumes it later, then
	 * releases any previous recorder before making a new one. MediaRecorder needs source, format,
	 * encoder and output file set before prepare, and prepare before start. The file is a new temp
	 * file named inquirer_ with an .amr suffix.
	 */
	public void startRecorder() {
		try {
			if (RecoderVoice.isPlaying()) {
				RecoderVoice.mediaPlayer.pause();
				RecoderVoice.isPause = true;
			}
			RecoderVoice.isRecording = true;

			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			mMediaRecorder = new MediaRecorder();
			if (lockLongPressKey) {
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			} else {
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				mRecAudioFile = File.createTempFile(strTempFile + "", ".amr",
						mRecAudioPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			startVoiceTask();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the timer and restores the volume first. MediaRecorder.stop can throw, for example
	 * after a very short recording, so it is caught, and the recorder is always nulled so a new
	 * long press can record again.
	 */
	public void endRecorder() {
		RecoderVoice.isRecording = false;
		stopVoiceTask();
		if (mRecAudioFile != null) {
			try {
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.stop();
				mMediaRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mMediaRecorder = null;
			}
		}
	}
	
	
	/**
	 * Ends a recording. A null event comes from the 60-second timeout and sends at once. Otherwise
	 * a release above the bottom bar's top edge deletes the file. Example: bar top 1700, release
	 * at 1500 gives cancel, release at 1750 gives send. With no file, the tip dialog shows mode 2.
	 */
	public void actionUp(MotionEvent event){
		
		if (inquirerTipDialog != null && inquirerTipDialog.isShowing()) {
			inquirerTipDialog.dismiss();
		}
		aq.id(R.id.showSayLoadingLayout).gone();
		aq.id(R.id.inquirer_press_speak).text("按住说话");
		aq.id(R.id.inquirer_press_speak).background(R.drawable.icon_inquirer_press_speak);
		endRecorder();
		if (mRecAudioFile != null) {
			
			if(event == null){
				sendVoiceMsg();
			} else {
				int upYlocation = (int) event.getRawY();
				int[] uplocation = new int[2];
				View upLayout = aq.id(R.id.lay_inquirer_bottom).getView();
				upLayout.getLocationOnScreen(uplocation);

				// 松手位置在底部栏上方则取消发送
				if (upYlocation < uplocation[1]) {
					if (mRecAudioFile != null) {
						mRecAudioFile.delete();
						mRecAudioFile = null;
					}
					Log.d("Y坐标界限：" + uplocation[1] + " 移出去了哦" + upYlocation);
				} else {
					Log.d("Y坐标界限：" + uplocation[1] + " 没有移出去哦" + upYlocation);
					sendVoiceMsg();
				}
			}
		} else {
			inquirerTipDialog = new InquirerTipDialog(this,
					R.style.InquirerDialogTheme, 2);
			if (!inquirerTipDialog.isShowing()) {
				inquirerTipDialog.show();
			}
		}
		try {
			// Sleeps half a second on the calling thread, which is the UI thread for touch and
			// handler calls, before scheduling the dialog dismissal.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		inquirerHandle.sendEmptyMessageDelayed(404, 1500);
	}

	/**
	 * Saves and mutes the music stream volume, then ticks every second after a one-second delay;
	 * the ticks come from the Timer thread and are posted back to handler.
	 */
	public void startVoiceTask() {
		count = 0;

		if (voiceTimer == null) {
			voiceTimer = new Timer();
		}

		if (voiceTask == null) {
			voiceTask = new VoiceTimerTask();
		}
		voiceCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		voiceTimer.schedule(voiceTask, 1000, 1000);
	}

	/**
	 * Restores the saved volume and cancels and nulls the timer and task, so startVoiceTask
	 * creates fresh ones.
	 */
	public void stopVoiceTask() {
		am.setStreamVolume(AudioManager.STREAM_MUSIC, voiceCurrent,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		count = 0;
		if (voiceTimer != null) {
			voiceTimer.cancel();
			voiceTimer = null;
		}
		if (voiceTask != null) {
			voiceTask.cancel();
			voiceTask = null;
		}
	}

	/**
	 * Reads the recorded file once, sets voicePath, and draws and stores the voice row with
	 * sendVoiceChat; the upload is posted to handler so that it starts after the row exists.
	 */
	public void sendVoiceMsg() {
		if (mRecAudioFile != null) {
			try {
				FileInputStream in = new FileInputStream(mRecAudioFile);
				byte[] buffer = new byte[(int) mRecAudioFile.length() + 100];
				in.read(buffer);
				in.close();
				Log.i("语文文件路径：" + mRecAudioFile.getAbsolutePath());
				voicePath = mRecAudioFile.getAbsolutePath();
				final File file = new File(voicePath);
				final View v = sendVoiceChat(voicePath, MessageType.TYPE_VOICE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						sendVoice(file, v);
					}
				});
				Log.e("====================录音成功===================");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each tick increments count on the handler's thread. At ticks 50 to 59 the dialog shows the
	 * seconds left, for example 55 gives 5; at 60 the recording ends through actionUp(null).
	 */
	public class VoiceTimerTask extends java.util.TimerTask {

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					count++;
					if (count >= 50 && count < 60 && inquirerTipDialog != null) {
						inquirerTipDialog.findViewById(R.id.timeTip)
								.setVisibility(View.VISIBLE);
						((TextView) inquirerTipDialog
								.findViewById(R.id.timeTip)).setText("还剩"
								+ (60 - count) + "秒");
					} else if (count >= 60) {
						isTimeOver = true;
						actionUp(null);
					}
				}
			});
		}
	}

	/**
	 * Seconds recorded so far, reset to 0 when the timer starts or stops.
	 */
	int count = 0;
	/**
	 * Updates the recording tip dialog: 1 and 201 pass a Boolean to changeText, and 404 dismisses
	 * it; each acts only while the dialog is showing.
	 */
	public Handler inquirerHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (inquirerTipDialog != null && inquirerTipDialog.isShowing()) {
					inquirerTipDialog.changeText((Boolean) msg.obj);
				}
				break;
			case 201:
				if (inquirerTipDialog != null && inquirerTipDialog.isShowing()) {
					inquirerTipDialog.changeText((Boolean) msg.obj);
				}
				break;
			case 404:
				if (inquirerTipDialog != null && inquirerTipDialog.isShowing()) {
					inquirerTipDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Kept by showPop as the popup's position or mode value p.
	 */
	public int popup = -1;
	public PopupWindow pop;

	/**
	 * Shows the popup anchored to the bottom-left corner, unfocusable and not closed by outside
	 * touches. y counts up from the screen bottom: with SCR_HEIGHT 1920 and itemY 1200, y = 730,
	 * which puts the popup 10 px above the item's y.
	 */
	public void showPop(View v, int p, int itemX, int itemY, int popbg) {
		popup = p;
		popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 设置获取焦点
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		// 设置弹窗在外围的背景图
		Resources res = this.getResources();
		Drawable drawable = res
				.getDrawable(popbg);
		popupWindow.setBackgroundDrawable(drawable);

		int x = itemX;
		int y = Constants.SCR_HEIGHT - itemY + 10;

		popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, x, y);
	}

	public void addHeartForSelectPersion(String persionName, String userId) {

		if (!"1".equals(isGroupChat)) {
			return;
		}

		if (_edit == null || persionName == null || "".equals(persionName)
				|| userId == null || "".equals(userId) || uservo.userId == null
				|| "".equals(uservo.userId)) {
			return;
		}

		if (uservo.userId.equals(userId)) {
			return;
		}

		String inputTxt = _edit.getText().toString();
		if (inputTxt.contains("@" + persionName)) {
			return;
		}

		_edit.requestFocus();
		int length = inputTxt.length();

		if (length == 0) {
			_edit.setText("@" + persionName + " ");
		} else {
			_edit.setText(inputTxt.substring(0, length - 1) + "@" + persionName
					+ " ");
		}

		_edit.setSelection(_edit.getText().toString().length());
	}

	/**
	 * Turns the sticker into its text id with EmojiUtil and sends it as a plain text message.
	 */
	@Override
	public void didSelectSticker(StickerInfo info) {
		sendChat(MessageType.TYPE_TEXT, EmojiUtil.gifImageExchangeId(info), "");
		listProMap.clear();
	}

	/**
	 * Uploads a voice file for a favorite; view may be null because createContentFavorite passes
	 * null, and the handler never uses it.
	 */
	public void collectSendVoice(File file, View view) {
		HttpHelper httpHelper = new HttpHelper();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("deviceId", Constants.deviceId);
		paramMap.put("file", file);
		paramMap.put("appId", Constants.appId);
		paramMap.put("sufix", "amr");
		paramMap.put("verifyCode", getVerifyCode());
		httpHelper.callHttp(SERVER_URL
				+ getResources().getString(R.string.upload_file), paramMap,
				HttpMethodType.FILE, new CollectUploadHandler(view));

	}

	/**********************
	 * 收藏发送语音
	 ********************************/
	public class CollectUploadHandler extends Handler {
		public View view;

		public CollectUploadHandler(View view) {
			this.view = view;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// On success, replaces the local path in collectMap's targetTitle with the uploaded
			// url and sends the favorite request; failures are only logged.
			switch (msg.what) {
			case 0:
				try {
					Log.e("================语音发送成功=================:" + msg.obj);
					String url = new JSONObject(msg.obj + "").getJSONObject(
							"data").getString("url");
					collectMap.put("targetTitle", url);
					send(ReceiviType.CREATE_CONTENT_FAVORITE, getCmdId(),
							BroadcastType.AddCollect, collectMap);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Log.e("================语音发送失败=================:" + msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Uploads an image for a favorite with the same suffix rule as sendPhoto; view may be null.
	 */
	public void collectSendPhoto(File file, View view) {
		// 处理图片
		HttpHelper httpHelper = new HttpHelper();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("deviceId", Constants.deviceId);
		paramMap.put("file", file);
		paramMap.put("appId", Constants.appId);
		paramMap.put("sufix",
				ChatUtil.isHorImg ? "horizontal.jpg" : "vertical.jpg");
		paramMap.put("verifyCode", getVerifyCode());
		httpHelper.callHttp(SERVER_URL
				+ getResources().getString(R.string.upload_file), paramMap,
				HttpMethodType.FILE, new CollectUploadPhotoHandler(view));
	}

	public class CollectUploadPhotoHandler extends Handler {
		public View view;

		public CollectUploadPhotoHandler(View view) {
			this.view = view;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Same flow as the voice favorite handler: the url goes into targetTitle before the
			// favorite request is sent, and failures are only logged.
			switch (msg.what) {
			case 0:
				try {
					Log.e("================图片发送成功=================:" + msg.obj);
					String url = new JSONObject(msg.obj + "").getJSONObject(
							"data").getString("url");
					collectMap.put("targetTitle", url);
					send(ReceiviType.CREATE_CONTENT_FAVORITE, getCmdId(),
							BroadcastType.AddCollect, collectMap);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 1:
				Log.e("==============图片发送失败===========:" + msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
