/*
 * Routes server responses and pushed packets to the screens that asked for them, and turns
 * incoming chat packets into stored records, conversation-list entries and system notifications.
 * Most public methods look up one activity through Constants.mAppManager and pass the request id
 * and ResultObject to its response method, and they do nothing when that activity is not alive.
 * Incoming chat packets go through chatSysMethod or chatInbackMethod, which build a ChatDataVO,
 * store it, mark it as arrived and hand a summary map to obtainMsg. Incomplete packets are parked
 * in cmdPO by getMsgInfo and finished later by msgInfoResult. UI and database follow-up work is
 * queued on the private Handler by message code, and sendNotifier throttles and formats
 * notifications using the shared msgTime.
 */
package com.do1.minaim.session;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.do1.minaim.R;
import com.do1.minaim.activity.IndexWapViewActivity;
import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.app.AppFindActivity;
import com.do1.minaim.activity.app.AppListActivity;
import com.do1.minaim.activity.app.near.CreateNearGroupActivity;
import com.do1.minaim.activity.app.near.NearClass;
import com.do1.minaim.activity.app.rock.FindRockingActivity;
import com.do1.minaim.activity.app.rock.SendRockActivity;
import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.activity.chat.Chat2Activity;
import com.do1.minaim.activity.chat.ChatSetActivity;
import com.do1.minaim.activity.chat.MutilChat;
import com.do1.minaim.activity.chat.MutilChatActivity;
import com.do1.minaim.activity.chat.MutilChooseContactActivity;
import com.do1.minaim.activity.chat.SayToChooseActivity;
import com.do1.minaim.activity.chat.SendOtherActivity;
import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.contact.ChooseContactActivity;
import com.do1.minaim.activity.contact.ContactActivity;
import com.do1.minaim.activity.contact.ContactDetailActivity;
import com.do1.minaim.activity.contact.ContactGroupActivity;
import com.do1.minaim.activity.contact.ContactGroupDetailActivity;
import com.do1.minaim.activity.contact.ContactSchoolDetailActivity;
import com.do1.minaim.activity.contact.DoMoreActivity;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.activity.index.IndexActivity;
import com.do1.minaim.activity.index.LogoUtil;
import com.do1.minaim.activity.me.personal.EditActivity;
import com.do1.minaim.activity.me.personal.PersonalItemActivity;
import com.do1.minaim.activity.me.personal.PersonalMain;
import com.do1.minaim.activity.me.setting.MyCollectActivity;
import com.do1.minaim.activity.me.setting.MyCollectDetailActivity;
import com.do1.minaim.activity.me.setting.MyCollectEditActivity;
import com.do1.minaim.activity.messagecenter.HistoryActivty;
import com.do1.minaim.activity.messagecenter.MessageCenterSettingActivity;
import com.do1.minaim.activity.messagecenter.PublicNoActivity;
import com.do1.minaim.activity.safeLogin.ProLoginActivity;
import com.do1.minaim.activity.safeLogin.SafeLoginActivity;
import com.do1.minaim.activity.safeLogin.SetSafePasswordActivity;
import com.do1.minaim.activity.task.CreateTaskActivity;
import com.do1.minaim.activity.task.TaskDetailActivity;
import com.do1.minaim.activity.task.TasksActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DataParser;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.MapUtil;
import com.do1.minaim.parent.util.MsgChangeUtil;
import com.do1.minaim.parent.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回结果处理类
 * 
 */
public class ResultService {

	/**
	 * Filled lazily by getInstance, which creates it on the first call and returns the same object
	 * afterwards.
	 */
	public static ResultService service;

	/**
	 * Maps the command id of each MSG_INFO request sent by getMsgInfo to the incomplete message it
	 * belongs to; msgInfoResult removes the entry when the reply arrives. It is a
	 * ConcurrentHashMap, so puts and removes from different threads need no extra locking.
	 */
	public static Map<Integer, ChatDataVO> cmdPO = new ConcurrentHashMap<Integer, ChatDataVO>();

	// 上次通知时间
	private static long msgTime = 0;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds this instance. Codes: 0 confirms a sent message, 1 shows a message in the open
	 * chat, 2 caches and notifies, 3 does the same as 2 and then refreshes the list through code
	 * 5, 4 sends the app to background, 5 refreshes the list or unread badge, 6 marks a message
	 * read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj is the reply data map from chatMethod and arg1 is the request id of the send,
			// which the database call below uses as its key.
			case 0:// 消息发送回来
				Map<String, Object> ree = (Map<String, Object>) msg.obj;
				String cmdId = "" + ree.get("msgId");
				String createTime = "" + ree.get("sendTime");

				Constants.dbManager.updateChatIsSendOk(
						BaseActivity.uservo.userId, msg.arg1 + "", cmdId,
						createTime);
				// The chat row is redrawn only while the chat screen is on top; otherwise only the
				// stored send state changes.
				if (Constants.getAppManager().getLastActivity() instanceof Chat2Activity) {
					Chat2Activity chatActivity = Constants.mAppManager
							.getActivity(Chat2Activity.class);
					if (chatActivity != null) {
						ChatDataVO dataVo = Constants.dbManager
								.findChatByCmdIdOrMsgId(cmdId);
						chatActivity.updateChatUi(true, dataVo, msg.arg1);
					}
				}

				break;
			case 1:// 消息
				// obj is the map built by obtainMsg for the conversation that is open; RINGING is
				// dropped because this path never notifies.
				Map<String, Object> orig = (Map<String, Object>) msg.obj;
				orig.remove(MapUtil.RINGING);
				ChatDataVO qdo = new ChatDataVO();
				qdo.message = "" + orig.get(MapUtil.MAP_CONTENT);
				qdo.createTime = "" + orig.get(MapUtil.MAP_DATE);
				Log.d(qdo.createTime + "======================" + qdo.message);
				qdo.userName = "" + orig.get(MapUtil.MAP_NAME);
				qdo.userId = "" + orig.get(MapUtil.MAP_TARGET_ID);
				qdo.messageType = "" + orig.get("msgType");
				qdo.other1 = "" + orig.get("needReceipt");
				qdo.other2 = "" + orig.get("other2");
				qdo.isRead = "0";
				qdo.isRead = "0";
				qdo.isMyself = "0";
				qdo.cmdId = "" + orig.get("cmdId");
				// 任务优化
				if (MessageType.TYPE_TASK.equals(qdo.messageType)) {
					qdo.contentType = orig.get("contentType").toString();
					qdo.taskId = "" + orig.get("taskId");
				}

				// With auto-play on, the record is created as already read, because the voice is
				// played or queued right below.
				if ("1".equals(Constants.sharedProxy.getString(
						ShareType.IS_AUTO_PLAYING_VOICE,
						Constants.defaultPlay))) {
					qdo.isRead = "1";
				}
				Chat2Activity chatActivity = Constants.mAppManager
						.getActivity(Chat2Activity.class);
				if (chatActivity != null) {

					// setCache returns the row view it added, which is needed to find the voice
					// icon passed to playMusic.
					View v = chatActivity.setCache(qdo, 1);
					chatActivity.updateTitle("" + orig.get("groupName"));
					/**
					 * 如果自动播放语音打开且是语音信息的话
					 */
					if ("1"
							.equals(Constants.sharedProxy.getString(
									ShareType.IS_AUTO_PLAYING_VOICE,
									Constants.defaultPlay))
							&& MessageType.TYPE_VOICE.equals(qdo.messageType)) {
						// Only one clip plays at a time: while a clip is playing or the recorder
						// is busy, the message is queued in ChatUtil.unPlayList instead.
						if (!RecoderVoice.isPlaying()
								&& !RecoderVoice.isRecording) {
							// Exceptions during playback are caught and dropped, so a failure
							// leaves the row shown and the stored read flag unchanged.
							try {

								ImageView imageViewVoice = (ImageView) v
										.findViewById(R.id.inquirer_send_voice);
								imageViewVoice.setTag(false);
								RecoderVoice.playMusic(qdo, qdo.message,
										imageViewVoice);
								// The stored copy is marked read only after playback starts,
								// looked up by cmdId and keyed by target id plus cmdId.
								ChatDataVO dvo = Constants.dbManager
										.findChatByCmdIdOrMsgId(qdo.cmdId);
								if (dvo != null) {
									Constants.dbManager.updateIsReadImp(
											dvo.targetId, dvo.cmdId);
								}
							} catch (Exception e) {
							}
						} else {
							ChatUtil.unPlayList.add(qdo);
						}
					} else {
						// Messages whose needReceipt value (stored in other1) is "1" stay unread
						// in the database, so only messages without a receipt request are marked
						// read on display.
						ChatDataVO dvo = Constants.dbManager
								.findChatByCmdIdOrMsgId(qdo.cmdId);
						if (dvo != null && !"1".equals(dvo.other1)) {
							Constants.dbManager.updateIsReadImp(dvo.targetId,
									dvo.cmdId);
						}
					}

				}

				break;
			case 2:// 消息 appApplication 当app处于后台时
				// obj comes from obtainMsg or chatInbackMethod. needReceipt, RINGING and cmdId are
				// taken out before the cache write so the conversation-list row stores only the
				// remaining fields; cmdId is put back later for auto-play.
				Map<String, Object> dataMapps = (Map<String, Object>) msg.obj;
				// needReceipt must be present in the map, since toString is called on it directly.
				String needReceiptAppLication = dataMapps.get("needReceipt")
						.toString();
				dataMapps.remove("needReceipt");
				Object ringAppUncation = dataMapps.remove(MapUtil.RINGING);
				Object cmdIdApp = dataMapps.remove("cmdId");
				// An existing conversation row for this target is updated in place; otherwise a
				// new one is added. The group flag passed along is true only when MAP_ISGROUP is
				// "1".
				if (Constants.dbManager.hasChat(BaseActivity.uservo.userId,
						"" + dataMapps.get(MapUtil.MAP_TARGET_ID))) {
					Constants.dbManager.updateCache(dataMapps, "1"
							.equals(dataMapps.get(MapUtil.MAP_ISGROUP) + ""));
				} else {
					Constants.dbManager.addCacheMap(dataMapps);
				}
				// A missing RINGING entry counts as permission to notify; only an explicit false
				// suppresses it.
				if (ringAppUncation == null || (Boolean) ringAppUncation) {
					String targetId = "" + dataMapps.get(MapUtil.MAP_TARGET_ID);
					// TIPJSON content is a JSON string, so the notification shows its msgContent
					// field instead of the raw JSON.
					if (MessageType.TYPE_TIPJSON.equals(""
							+ dataMapps.get(MapUtil.MAP_MESSAGE_TYPE))) {// 说明是一条需要手动点击跳转到APP内部的消息
						Map<String, Object> downParentMap = JsonUtil
								.json2Map(dataMapps.get(MapUtil.MAP_CONTENT)
										.toString());
						dataMapps.put(MapUtil.MAP_CONTENT,
								downParentMap.get("msgContent"));
					}
					// Card content is parsed only when it contains both braces, and the
					// notification then shows the card title.
					if (MessageType.TYPE_CARD.equals(""
							+ dataMapps.get(MapUtil.MAP_MESSAGE_TYPE))//
							&& dataMapps.get(MapUtil.MAP_CONTENT).toString()
									.contains("{")
							&& dataMapps.get(MapUtil.MAP_CONTENT).toString()
									.contains("}")) {

						Map<String, Object> downParentMap = JsonUtil
								.json2Map(dataMapps.get(MapUtil.MAP_CONTENT)
										.toString());

						dataMapps.put(MapUtil.MAP_CONTENT,
								downParentMap.get("title"));
					}
					ResultService.sendNotifier(targetId,
							"" + dataMapps.get(MapUtil.MAP_NAME),
							"" + dataMapps.get(MapUtil.MAP_CONTENT),
							"" + dataMapps.get(MapUtil.MAP_MESSAGE_TYPE),
							needReceiptAppLication);
				}
				// cmdId is restored so AutoPlayVoice can find the stored record and mark it read
				// after playing.
				if ("1".equals(Constants.sharedProxy.getString(
						ShareType.IS_AUTO_PLAYING_VOICE,
						Constants.defaultPlay))) {
					dataMapps.put("cmdId", cmdIdApp);
					AutoPlayVoice(dataMapps);
				}
				break;
			case 3:// 收到消息也会更新会话列表的界面
				// Same caching and notifying as code 2, used while a main list screen is on top;
				// card titles are not extracted here.
				Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
				String needReceipt = dataMap.get("needReceipt").toString();
				dataMap.remove("needReceipt");
				Object ring = dataMap.remove(MapUtil.RINGING);
				Object cmdIdMsg = dataMap.remove("cmdId");
				if (Constants.dbManager.hasChat(BaseActivity.uservo.userId,
						"" + dataMap.get(MapUtil.MAP_TARGET_ID))) {
					Constants.dbManager.updateCache(dataMap, "1"
							.equals(dataMap.get(MapUtil.MAP_ISGROUP) + ""));
				} else {
					Constants.dbManager.addCacheMap(dataMap);
				}
				if (ring == null || (Boolean) ring) {
					String cid = "" + dataMap.get(MapUtil.MAP_TARGET_ID);
					if (MessageType.TYPE_TIPJSON.equals(""
							+ dataMap.get(MapUtil.MAP_MESSAGE_TYPE))) {// 说明是一条需要手动点击跳转到APP内部的消息
						Map<String, Object> downParentMap = JsonUtil
								.json2Map(dataMap.get(MapUtil.MAP_CONTENT)
										.toString());
						dataMap.put(MapUtil.MAP_CONTENT,
								downParentMap.get("msgContent"));
					}
					ResultService.sendNotifier(cid,
							"" + dataMap.get(MapUtil.MAP_NAME),
							"" + dataMap.get(MapUtil.MAP_CONTENT),
							"" + dataMap.get(MapUtil.MAP_MESSAGE_TYPE),
							needReceipt);
				}

				// Queued after the cache write above, so the list or badge refresh in code 5 sees
				// the new row.
				handler.sendEmptyMessage(5);
				if ("1".equals(Constants.sharedProxy.getString(
						ShareType.IS_AUTO_PLAYING_VOICE,
						Constants.defaultPlay))) {
					dataMap.put("cmdId", cmdIdMsg);
					AutoPlayVoice(dataMap);
				}

				break;
			// arg1 equal to 1 becomes the boolean flag and arg2 carries the result code, both
			// packed by sysDisconnect.
			case 4:
				if (Constants.getAppManager() != null//
						&& Constants.getAppManager().getLastActivity() != null) {
					BaseActivity a = (BaseActivity) Constants.getAppManager()
							.getLastActivity();
					a.exitAppToBackground(1 == msg.arg1, msg.arg2);
				}
				break;
			case 5:
				// An index screen on top refreshes its whole list; any other screen hosted by
				// MainActivity only updates the shared unread badge.
				if (Constants.getAppManager().getLastActivity() != null) {
					if (Constants.getAppManager().getLastActivity() instanceof IndexActivity) {

						IndexActivity ia = (IndexActivity) Constants
								.getAppManager().getLastActivity();
						ia.updateList();
					} else {
						Activity ac = Constants.getAppManager()
								.getLastActivity();
						if (ac.getParent() != null
								&& ac.getParent() instanceof MainActivity) {
							int count = Constants.dbManager.getCountUnread();
							// Badge rules: 0 hides it, above 99 shows "99+" on index_tip3,
							// anything else shows the count on index_tip1. Example: 150 unread
							// shows "99+", 7 shows "7".
							if (count == 0) {
								ac.getParent().findViewById(R.id.unreadsAll)
										.setVisibility(View.GONE);
							} else if (count > 99) {
								ac.getParent().findViewById(R.id.unreadsAll)
										.setVisibility(View.VISIBLE);
								ac.getParent().findViewById(R.id.unreadsAll)
										.setBackgroundResource(
												R.drawable.index_tip3);

								((Button) ac.getParent().findViewById(
										R.id.unreadsAll)).setText("99+");

							} else {
								ac.getParent().findViewById(R.id.unreadsAll)
										.setVisibility(View.VISIBLE);
								ac.getParent().findViewById(R.id.unreadsAll)
										.setBackgroundResource(
												R.drawable.index_tip1);
								((Button) ac.getParent().findViewById(
										R.id.unreadsAll)).setText(count + "");
							}
						}
					}
				}

				break;
			case 6:
				// obj is the msgId string queued by sysMsgRead.
				Constants.dbManager.updateChatIsReadOK(
						BaseActivity.uservo.userId, "" + msg.obj);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Check and create are not synchronized, so this relies on callers reaching it from one thread
	 * at a time.
	 */
	public static ResultService getInstance() {
		if (service == null) {
			service = new ResultService();
		}
		return service;
	}

	/**
	 * 判断是否处于锁屏状态
	 */
	public boolean isLockScreen(Context c) {
		// Returns true whenever the keyguard restricts input; obtainMsg uses this to route
		// messages to a notification instead of the open chat.
		boolean yesorno = false;
		KeyguardManager mKeyguardManager = (KeyguardManager) c
				.getSystemService(Context.KEYGUARD_SERVICE);
		// 是不是被锁屏
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			yesorno = true;
			Log.e("========锁屏状态=====");
		}

		return yesorno;
	}

	/**
	 * 收到服务器回来的语音消息。设置设置为自动播放后
	 */

	private void AutoPlayVoice(Map<String, Object> dataMap) {

		// Only content containing ".amr" is treated as a voice clip; other content is ignored
		// here.
		if (dataMap.get(MapUtil.MAP_CONTENT) != null
				&& dataMap.get(MapUtil.MAP_CONTENT).toString().contains(".amr")) {

			ChatDataVO qdo = new ChatDataVO();
			qdo.message = "" + dataMap.get(MapUtil.MAP_CONTENT);
			qdo.createTime = "" + dataMap.get(MapUtil.MAP_DATE);
			qdo.userName = "" + dataMap.get(MapUtil.MAP_NAME);
			qdo.userId = "" + dataMap.get(MapUtil.MAP_TARGET_ID);
			qdo.messageType = MessageType.TYPE_VOICE;
			qdo.other1 = "" + dataMap.get("needReceipt");
			qdo.cmdId = "" + dataMap.get("cmdId");
			qdo.isRead = "0";
			if (Constants.mAppManager.getLastActivity() != null
					&& "0".equals(qdo.isRead)
					&& MessageType.TYPE_VOICE.equals(qdo.messageType)) {
				try {
					// A row layout is inflated but never attached, so playMusic receives an
					// ImageView even when no chat row exists for this message.
					LayoutInflater inflater = (LayoutInflater) Constants.mAppManager
							.getLastActivity().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(
							R.layout.chatting_item_msg_voice_left, null);
					ImageView imageViewVoice = (ImageView) view
							.findViewById(R.id.inquirer_send_voice);
					imageViewVoice.setTag(false);
					// As in handler code 1, playback starts only when nothing is playing or
					// recording; otherwise the clip waits in ChatUtil.unPlayList.
					if (!RecoderVoice.isPlaying()
							&& !RecoderVoice.isRecording) {
						RecoderVoice.playMusic(qdo, qdo.message,
								imageViewVoice);
						ChatDataVO dvo = Constants.dbManager
								.findChatByCmdIdOrMsgId(qdo.cmdId);
						if (dvo != null) {
							Constants.dbManager.updateIsReadImp(dvo.targetId,
									dvo.cmdId);
						}
					} else {
						ChatUtil.unPlayList.add(qdo);
					}

				} catch (Exception tryE) {

				}
			}
		}

	}

	/**
	 * login
	 * 
	 * @param requestId
	 * @param result
	 */
	public void loginMethod(final Context context, int requestId,
			final ResultObject result) {
		// The description toast is posted to the handler, so it runs on the handler's thread
		// whichever thread delivered the result, and is skipped when the description is empty.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!ValidUtil.isNullOrEmpty(result.getDesc())) {
					ToastUtil.showShortMsg(context, result.getDesc());
				}
			}
		});

		// The command type picks one of three login screens; results with any other command type
		// only produce the toast.
		if (ReceiviType.MOBILE_LOGIN.equals(result.getCmdType())) {
			LoginActivity loginActivity = Constants.mAppManager
					.getActivity(LoginActivity.class);
			if (loginActivity != null) {
				loginActivity.response(requestId, result);
			}
		} else if (ReceiviType.GMCC_GZ_LOGIN.equals(result.getCmdType())) {
			// 手机上互联网登录
			com.do1.minaim.activity.mobileInternet.LoginActivity loginActivity = Constants.mAppManager
					.getActivity(com.do1.minaim.activity.mobileInternet.LoginActivity.class);
			if (loginActivity != null) {
				loginActivity.response(requestId, result);
			}
		} else if (ReceiviType.MOBILE_PWD_LOGIN_CMD.equals(result.getCmdType())
				|| ReceiviType.NMXXT_MOBILE_PWD_LOGIN_CMD.equals(result
						.getCmdType())
				|| ReceiviType.NMXXT_RELOGIN.equals(result.getCmdType())) {
			SafeLoginActivity activity = Constants.mAppManager
					.getActivity(SafeLoginActivity.class);
			if (activity != null) {
				activity.response(requestId, result);
			}
		}
	}

	/**
	 * 修改安全登录密码
	 */
	public void safePwdEditMethod(final Context context, int requestId,
			final ResultObject result) {
		// Unlike loginMethod, the description is shown on the calling thread and without an
		// emptiness check.
		ToastUtil.showShortMsg(context, result.getDesc());
		PersonalItemActivity activity = Constants.mAppManager
				.getActivity(PersonalItemActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 创建群聊
	 */
	public void startMutilChat(final Context context, int requestId,
			final ResultObject result) {
		ToastUtil.showShortMsg(context, result.getDesc());
		MutilChatActivity activity = Constants.mAppManager
				.getActivity(MutilChatActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * createTask
	 * 
	 * @param requestId
	 * @param result
	 */
	public void createTask(final Context context, int requestId,
			final ResultObject result) {
		// The description toast is shown before the result is forwarded, and is shown even when
		// the create screen is closed.
		ToastUtil.showShortMsg(context, result.getDesc());
		CreateTaskActivity activity = Constants.mAppManager
				.getActivity(CreateTaskActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * myTasks
	 * 
	 * @param requestId
	 * @param result
	 */
	public void myTasks(final Context context, int requestId,
			final ResultObject result) {
		// Task list replies go straight to the list screen without a toast; mySendTask does the
		// same for the sent-tasks query.
		TasksActivity activity = Constants.mAppManager
				.getActivity(TasksActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * finishTask
	 * 
	 * @param requestId
	 * @param result
	 */
	public void finishTask(final Context context, int requestId,
			final ResultObject result) {

		// Finish and delete replies from the list screen both toast and then refresh the same
		// TasksActivity.
		ToastUtil.showShortMsg(context, result.getDesc());

		TasksActivity activity = Constants.mAppManager
				.getActivity(TasksActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * delTask
	 * 
	 * @param requestId
	 * @param result
	 */
	public void delTask(final Context context, int requestId,
			final ResultObject result) {

		ToastUtil.showShortMsg(context, result.getDesc());

		TasksActivity activity = Constants.mAppManager
				.getActivity(TasksActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * delTask form detailactivity
	 * 
	 * @param requestId
	 * @param result
	 */
	public void detailDelTask(final Context context, int requestId,
			final ResultObject result) {

		ToastUtil.showShortMsg(context, result.getDesc());

		// Deletes started from the detail screen go back to TaskDetailActivity instead of the
		// list.
		TaskDetailActivity activityDetail = Constants.mAppManager
				.getActivity(TaskDetailActivity.class);
		if (activityDetail != null) {
			activityDetail.response(requestId, result);
		}
	}

	/**
	 * mySendTask
	 * 
	 * @param requestId
	 * @param result
	 */
	public void mySendTask(final Context context, int requestId,
			final ResultObject result) {
		TasksActivity activity = Constants.mAppManager
				.getActivity(TasksActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * addCollect
	 * 
	 * @param requestId
	 * @param result
	 *            长按添加收藏夹
	 */
	public void addCollect(final Context context, int requestId,
			final ResultObject result) {
		// Adding a collect item only shows the server description; no screen receives the result.
		ToastUtil.showShortMsg(context, result.getDesc());
	}

	/**
	 * editCollect 执行修改收藏
	 * 
	 * @param context
	 * @param requestId
	 * @param result
	 *            <br>
	 *            修改提交后对应的response
	 */
	public void editCollect(final Context context, int requestId,
			final ResultObject result) {

		MyCollectEditActivity activity = Constants.mAppManager
				.getActivity(MyCollectEditActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}

	}

	/**
	 * ListCollect 点击 我的收藏项发送请求
	 */
	public void ListCollect(final Context context, int requestId,
			final ResultObject result) {
		MyCollectActivity activity = Constants.mAppManager
				.getActivity(MyCollectActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * deleteCollect 执行删除收藏项
	 */
	public void deleteCollect(final Context context, int requestId,
			final ResultObject result) {
		MyCollectDetailActivity activity = Constants.mAppManager
				.getActivity(MyCollectDetailActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * publicNo
	 * 
	 * @param requestId
	 * @param result
	 */
	public void publicNoMethod(final Context context, int requestId,
			final ResultObject result) {
		// The looked-up activity is used through its BaseActivity type, so only the common
		// response method is needed.
		BaseActivity activity = Constants.mAppManager
				.getActivity(PublicNoActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * msgCenterSet
	 * 
	 * @param requestId
	 * @param result
	 */
	public void msgCenterSetMethod(final Context context, int requestId,
			final ResultObject result) {
		BaseActivity activity = Constants.mAppManager
				.getActivity(MessageCenterSettingActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * history
	 * 
	 * @param requestId
	 * @param result
	 */
	public void historyMethod(final Context context, int requestId,
			final ResultObject result) {
		BaseActivity activity = Constants.mAppManager
				.getActivity(HistoryActivty.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * WapViewPro MethodType
	 * 
	 * @param requestId
	 * @param result
	 */
	public void wapViewPro(final Context context, int requestId,
			final ResultObject result) {
		BaseActivity activity = Constants.mAppManager
				.getActivity(WapViewProActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * indexWapViewPro MethodType
	 * 
	 * @param requestId
	 * @param result
	 */
	public void indexWapViewPro(final Context context, int requestId,
			final ResultObject result) {
		BaseActivity activity = Constants.mAppManager
				.getActivity(IndexWapViewActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 创建附近群聊 MethodType
	 * 
	 * @param requestId
	 * @param result
	 */
	public void createNearGroup(final Context context, int requestId,
			final ResultObject result) {
		BaseActivity activity = Constants.mAppManager
				.getActivity(CreateNearGroupActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 修改安全登录密码
	 * 
	 * @param requestId
	 * @param result
	 */
	public void setSafePassword(final Context context, int requestId,
			final ResultObject result) {
		// Password-setting replies go to SetSafePasswordActivity, separate from safePwdEditMethod,
		// which targets the personal item screen.
		BaseActivity activity = Constants.mAppManager
				.getActivity(SetSafePasswordActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 设置activity
	 * 
	 * @param requestId
	 * @param result
	 */
	public void setActivityMethod(final Context context, int requestId,
			final ResultObject result, Class clz) {
		// clz must name a BaseActivity subclass, because the looked-up activity is cast before
		// use.
		BaseActivity activity = (BaseActivity) Constants.mAppManager
				.getActivity(clz);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * Same as the Class overload, but the activity is looked up by a name string.
	 */
	public void setActivityMethod(final Context context, int requestId,
			final ResultObject result, String clz) {
		BaseActivity activity = (BaseActivity) Constants.mAppManager
				.getActivity(clz);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 默认处理
	 * 
	 * @param requestId
	 * @param result
	 */
	public void defaultMethod(final Context context, int requestId,
			final ResultObject result) {
		// Falls back to whatever activity is on top, and only if it extends BaseActivity.
		Activity activity = Constants.mAppManager.getLastActivity();
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).response(requestId, result);
		}
	}

	/**
	 * 极简登录
	 * 
	 * @param requestId
	 * @param result
	 */
	public void proLogin(final Context context, int requestId,
			final ResultObject result) {
		// Replies for the quick login flow go only to ProLoginActivity.
		BaseActivity activity = Constants.mAppManager
				.getActivity(ProLoginActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 附近的人
	 * 
	 * @param requestId
	 * @param result
	 */
	public void nearClass(final Context context, int requestId,
			final ResultObject result) {
		BaseActivity activity = Constants.mAppManager
				.getActivity(NearClass.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 修改我的信息
	 * 
	 * @param requestId
	 * @param result
	 */
	public void edit(final Context context, int requestId,
			final ResultObject result) {
		BaseActivity activity = Constants.mAppManager
				.getActivity(EditActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * MyApp
	 * 
	 * @param requestId
	 * @param result
	 */
	public void appFind(final Context context, int requestId,
			final ResultObject result) {
		// App-finder replies go only to AppFindActivity.
		BaseActivity activity = Constants.mAppManager
				.getActivity(AppFindActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 学校详情
	 * 
	 * @param requestId
	 * @param result
	 */
	public void schoolDetail(final Context context, int requestId,
			final ResultObject result) {
		BaseActivity activity = Constants.mAppManager
				.getActivity(ContactSchoolDetailActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 任务详情
	 * 
	 * @param requestId
	 * @param result
	 */
	public void taskDetail(final Context context, int requestId,
			final ResultObject result) {
		// Task detail queries go back to TaskDetailActivity, the same screen detailDelTask uses.
		TaskDetailActivity activity = Constants.mAppManager
				.getActivity(TaskDetailActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 跑马灯选择框
	 * 
	 * @param requestId
	 * @param result
	 */
	public void startSayToChoose(final Context context, int requestId,
			final ResultObject result) {
		SayToChooseActivity activity = Constants.mAppManager
				.getActivity(SayToChooseActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 发送摇一摇
	 * 
	 * @param requestId
	 * @param result
	 */
	public void sendRockMethod(final Context context, int requestId,
			final ResultObject result) {
		SendRockActivity activity = Constants.mAppManager
				.getActivity(SendRockActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 返回摇一摇
	 * 
	 * @param requestId
	 * @param result
	 */
	public void findRockMethod(final Context context, int requestId,
			final ResultObject result) {
		FindRockingActivity activity = Constants.mAppManager
				.getActivity(FindRockingActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 姓名认证
	 */
	public void authMethod(final Context context, int requestId,
			final ResultObject result) {
		// The description is toasted before forwarding, so the user sees the server message even
		// when the auth screen is gone.
		ToastUtil.showShortMsg(context, result.getDesc());
		AuthActivity activity = Constants.mAppManager
				.getActivity(AuthActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 处理所有联系人
	 */
	public void contactMethod(final Context context, int requestId,
			final ResultObject result) {

		BaseActivity activity = null;
		// The command type picks the target: group info goes to the group detail screen, group
		// lists to the group screen, everything else to the main contact screen.
		if (result.getCmdType().equals(ReceiviType.GROUP_INFO)) {
			activity = Constants.mAppManager
					.getActivity(ContactGroupDetailActivity.class);
		} else if (result.getCmdType().equals(ReceiviType.LIST_GROUP)) {

			activity = Constants.mAppManager
					.getActivity(ContactGroupActivity.class);
		} else {
			activity = Constants.mAppManager.getActivity(ContactActivity.class);
		}

		// Failures are shown as a long toast instead of being forwarded; if the chosen screen is
		// gone, neither happens.
		if (activity != null) {
			if (!result.isSuccess()) {
				ToastUtil.showLongMsg(context, result.getDesc());
			} else {
				activity.response(requestId, result);
			}
		}

	}

	/**
	 * 处理邀请加入群，选择人员
	 */
	public void chooseMethod(final Context context, int requestId,
			final ResultObject result) {
		ChooseContactActivity activity = Constants.mAppManager
				.getActivity(ChooseContactActivity.class);
		if (activity != null) {
			if (!result.isSuccess()) {
				ToastUtil.showLongMsg(context, result.getDesc());
			} else {
				activity.response(requestId, result);
			}
		} else {
			// Without a chooser screen, the contact screen receives the result only when it is in
			// choose mode or the command type contains CREATE_GROUP.
			ContactActivity Activity = Constants.mAppManager
					.getActivity(ContactActivity.class);
			if (Activity != null) {
				if (Activity.choose
						|| result.getCmdType().contains(ReceiviType.CREATE_GROUP)) {
					if (!result.isSuccess()) {
						ToastUtil.showLongMsg(context, result.getDesc());
					} else {
						Activity.response(requestId, result);
					}
				}

			}
		}

	}

	/**
	 * 处理邀请加入群，选择人员
	 */
	public void MutilChooseMethod(final Context context, int requestId,
			final ResultObject result) {
		// Same success and failure split as chooseMethod, but with no fallback screen.
		MutilChooseContactActivity activity = Constants.mAppManager
				.getActivity(MutilChooseContactActivity.class);
		if (activity != null) {
			if (!result.isSuccess()) {
				ToastUtil.showLongMsg(context, result.getDesc());
			} else {
				activity.response(requestId, result);
			}
		}
	}

	/**
	 * 处理更多DomoreActivity
	 */
	public void domoreMethod(final Context context, int requestId,
			final ResultObject result) {
		DoMoreActivity activity = Constants.mAppManager
				.getActivity(DoMoreActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 处理用户详情
	 */
	public void userInfoMethod(final Context context, int requestId,
			final ResultObject result) {
		ContactDetailActivity activity = Constants.mAppManager
				.getActivity(ContactDetailActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 处理聊天设置
	 */
	public void chatsetMethod(final Context context, int requestId,
			final ResultObject result) {
		ChatSetActivity activity = Constants.mAppManager
				.getActivity(ChatSetActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 处理SendOtherActivity返回
	 */
	public void sendOtherMethod(final Context context, int requestId,
			final ResultObject result) {
		SendOtherActivity activity = Constants.mAppManager
				.getActivity(SendOtherActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 处理下载Logo图片
	 */
	public void logoMethod(final Context context, int requestId,
			final ResultObject result) {
		// Logo downloads are handled by a static helper, so no screen has to be open.
		LogoUtil.response(requestId, result);
	}

	/**
	 * 处理群列表返回
	 */
	public void listGroupMethos(final Context context, int requestId,
			final ResultObject result) {
		// Group list replies are delivered to AuthActivity.
		AuthActivity activity = Constants.mAppManager
				.getActivity(AuthActivity.class);
		if (activity != null) {
			activity.response(requestId, result);
		}
	}

	/**
	 * 处理wechat返回
	 */
	public void wechatMethod(final Context context, int requestId,
			final ResultObject result) {
		// Delegates to a static response handler instead of a live activity.
		Wechat.response(requestId, result);
	}

	/**
	 * 处理聊天消息ChatActivity2发送消息，接收MSG消息后前端回调
	 */
	public void chatMethod(final Context context, int requestId,
			final ResultObject result) {

		Log.d("======XX============");
		// Only SEND_MSG replies get the special handling; every other chat reply goes straight to
		// the chat screen.
		if (ReceiviType.SEND_MSG.equals(result.getCmdType())) {

			if (result.isSuccess()) {
				Log.e("消息请求ID：" + requestId);

				// A successful send goes through handler code 0 with the request id in arg1, so
				// the database update and row refresh run on the handler's thread.
				handler.obtainMessage(0, requestId, 0, result.getDataMap())
						.sendToTarget();
			} else {
				Chat2Activity chatactivity = Constants.mAppManager
						.getActivity(Chat2Activity.class);
				if (chatactivity != null) {
					chatactivity.response(requestId, result);
				}
			}

			/**
			 * 如果IndexActivity还存在，通知更新列表
			 */
			IndexActivity indexActivity = Constants.mAppManager
					.getActivity(IndexActivity.class);
			// The index list is refreshed directly on the calling thread after every send reply,
			// successful or not.
			if (indexActivity != null) {

				indexActivity.updateList();
			}

		} else {
			Chat2Activity chatactivity = Constants.mAppManager
					.getActivity(Chat2Activity.class);
			if (chatactivity != null) {
				chatactivity.response(requestId, result);
			}
		}

	}

	/**
	 * 任务优化
	 * 
	 * @param context
	 *            <br>
	 * @param result
	 *            <br>
	 * @param vpath
	 *            <br>
	 */
	public void chatSysMethod(Context context, ResultObject result,
			String vpath) {
		// 是否是任务

		Object sender = result.getDataMap().get("sender");
		// sender is a JSON string describing who sent the message; its fromGroup value decides
		// group routing and the arrival marker below.
		Map<String, Object> sendMap = JsonUtil.json2Map(sender.toString());

		ChatDataVO vo;
		// msgType must be present; task messages use getTaskVO and all others use getMsgVO.
		if (result.getDataMap().get("msgType").equals(MessageType.TYPE_TASK)) {
			vo = getTaskVO(result, vpath);

		} else {
			vo = getMsgVO(result, vpath);

		}

		// 如果不是整条消息，读取服务器
		if ("0".equals(vo.isComplete)) {
			// An incomplete summary triggers a MSG_INFO request; storing and display continue in
			// msgInfoResult when the full content arrives.
			getMsgInfo(vo);

		} else {
			Constants.dbManager.addChat(vo);
			Map<String, Object> map = getMsgMap(vo, result);
			// fromGroup "3" marks the arrival through the public-message marker; every other value
			// uses the regular one.
			if("3".equals(sendMap.get("fromGroup")+""))
			{
				MsgStatusMark.markPublicMsgArrival(result.getDataMap()
						.get("msgId") + "");
			}else
			{
				MsgStatusMark.markMsgIsArrival(result.getDataMap()
						.get("msgId") + "");
			}
			

			String isGroupChat = "" + sendMap.get("fromGroup");
			obtainMsg(context, vo, map, isGroupChat, sendMap.get("groupName")
					+ "", vo.cmdId);

		}
	}

	/**
	 * 系统消息接收
	 * 
	 * @param context
	 *            <br>
	 * @param result
	 *            <br>
	 */
	public void systemMethod(Context context, ResultObject result) {

		// The system packet is turned into a chat-shaped JSON string and parsed again, so it can
		// reuse the chat path below.
		String json = SystemDataUtil.getInstance().getResultObject(result);

		ResultObject robj = mDataParserBase.parseData(json);
		/**
		 * 更新消息收件箱<br>
		 * 广播通知类型
		 */
		if ("OTHERS".equals(result.getDataMap().get("targetModule"))
				&& "BROADCAST".equals(result.getDataMap().get("targetFunction"))) {
			Intent myIntent = new Intent(SessionManager.appId
					+ ".message.NotifyBroadcast");
			myIntent.putExtra("message", result.getDataMap().get("notifyData")
					.toString());
			context.sendBroadcast(myIntent);
		}

		else {

			// 收信并把数据包返回
			chatSysMethod(context, robj, "");

			/**
			 * 处理联系人相关的记录
			 */
			if ("ROSTER".equals(result.getDataMap().get("targetModule"))//
					&& ("HANDLE_APPLY_ROSTER".equals(result.getDataMap().get(
							"targetFunction")) || "ADD_ROSTER" //
					.equals(result.getDataMap().get("targetFunction")))) {

				// The contact list is flagged for reload, so screens opened later fetch the new
				// roster.
				StaticUtil.isNeedRefleshContact = true;

				String notifyId = result.getDataMap().get("notifyId")
						.toString();
				MsgStatusMark.markSystemIsArrival(notifyId);

				// The suggestion status for the sender is set to "2" only when the database helper
				// reports a version above 13.
				if (Constants.dbManager.getDBHelper().getDataBaseVerson() > 13) {
					Map<String, Object> config = JsonUtil.json2Map(result
							.getDataMap().get("notifyData").toString());
					String userId = config.get("senderId") + "";
					Constants.dbManager.getChild1().updateSuggestStatus("2",
							userId);
				}
				Activity lastAty = Constants.mAppManager.getLastActivity();
				// A contact screen already on top is refreshed at once; other screens rely on the
				// flag set above.
				if (lastAty != null && lastAty instanceof ContactActivity) {
					((ContactActivity) lastAty).refleshPerson();
				}
			}

		}

	}

	/**
	 * nmxxt重登录
	 * 
	 * @param context
	 * @param result
	 */
	public void nmxxtRelogin(Context context, ResultObject result) {

		// Only a failed relogin reaches the sign-out steps below.
		if (result.isSuccess()) {
			return;
		}

		// Nothing is done when the secure login screen is already on top, so repeated failures do
		// not stack login screens.
		if (Constants.mAppManager.getLastActivity() instanceof SafeLoginActivity) {
			return;
		}

		// Stored login state and credentials are removed and committed before the login screen
		// opens, so it starts with nothing saved.
		Constants.sharedProxy.remove(ShareType.isLogin);
		Constants.sharedProxy.remove(ShareType.mobile);
		Constants.sharedProxy.remove(ShareType.userId);
		Constants.sharedProxy.remove(ShareType.personName);
		Constants.sharedProxy.remove(ShareType.key);
		Constants.sharedProxy.remove(ShareType.deviceToken);
		Constants.sharedProxy.remove(ShareType.des3pwd);

		Constants.sharedProxy.remove(ShareType.nmxxtMobile);

		Constants.sharedProxy.commit();

		Intent intent = new Intent(ActivityNames.SafeLoginActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Started from the top activity, which must exist at this point.
		Constants.mAppManager.getLastActivity().startActivity(intent);

	}

	/**
	 * 修改收信记录
	 * 
	 * @param context
	 *            <br>
	 * @param result
	 *            <br>
	 */
	public void sysMsgRead(Context context, ResultObject result) {
		String msgId = result.getDataMap().get("msgId") + "";
		// The read mark is written through handler code 6, so the database update runs on the
		// handler's thread.
		handler.obtainMessage(6, msgId).sendToTarget();
		// The chat row is refreshed only while the chat screen is on top, with false as the first
		// argument, unlike the send confirmation in code 0.
		if (Constants.getAppManager().getLastActivity() instanceof Chat2Activity) {
			Chat2Activity chatActivity = Constants.mAppManager
					.getActivity(Chat2Activity.class);
			if (chatActivity != null) {
				ChatDataVO dataVo = Constants.dbManager
						.findChatByCmdIdOrMsgId(msgId);
				chatActivity.updateChatUi(false, dataVo, 0);
			}
		}
	}

	/**
	 * 摇一摇添加成员
	 * 
	 * @param context
	 *            <br>
	 * @param result
	 *            <br>
	 */
	public void sysAddShakeMember(Context context, ResultObject result) {
		String msgId = result.getDataMap().get("msgId") + "";
		if (Constants.getAppManager().getLastActivity() instanceof SendRockActivity) {
			SendRockActivity sendRockActivity = Constants.mAppManager
					.getActivity(SendRockActivity.class);
			if (sendRockActivity != null) {
				Map<String, Object> userMap = new HashMap<String, Object>();
				// The member JSON's userName is copied under personName, the key the shake screen
				// reads.
				Map<String, Object> json = JsonUtil.json2Map(result
						.getDataMap().get("member") + "");
				userMap.put("userId", json.get("userId"));
				userMap.put("personName", json.get("userName"));

				sendRockActivity.updateChatUi(userMap);
			}
		}
	}

	/**
	 * 群聊处理
	 * 
	 * @param context
	 * @param requestId
	 * @param result
	 */
	public void mutilChatMethod(final Context context, int requestId,
			final ResultObject result) {

		MutilChatActivity activity = Constants.mAppManager
				.getActivity(MutilChatActivity.class);

		// Department member lists go to the static MutilChat handler even when the group chat
		// screen is closed; other replies need the screen alive.
		if (ReceiviType.LIST_NODE_PERSON.equals(result.getCmdType())) {// 选择部门时部门下的人员
			MutilChat.response(requestId, result);
		} else if (activity != null) {
			activity.response(requestId, result);
		}

	}

	/**
	 * 获取消息
	 * 
	 * @param context
	 *            <br>
	 * @param vo
	 *            <br>
	 * @param map
	 *            <br>
	 * @param isGroupChat
	 *            <br>
	 * @param groupName
	 *            <br>
	 */
	private void obtainMsg(Context context, ChatDataVO vo,
			Map<String, Object> map, String isGroupChat, String groupName,
			String msgId) {
		// Three routes: a chat-related screen on top with a live chat screen, a main list screen
		// on top, or anything else.
		Chat2Activity ca = Constants.getAppManager()
				.getActivity(Chat2Activity.class);

		// 聊天界面存在且当前处于聊天相关界面
		if (ca != null
				&& ((Constants.getAppManager().getLastActivity() instanceof Chat2Activity) //
				|| Constants.getAppManager().getLastActivity() instanceof ChatSetActivity//
				|| Constants.getAppManager().getLastActivity() instanceof MessageCenterSettingActivity)) {
			// A message for another conversation, or any message while the screen is locked,
			// becomes a notification through code 2 instead of appearing in the open chat.
			if (!vo.targetId.equals(ca.targetId) || isLockScreen(context)) {
				// 当手机灭屏后发出的消息不存放到当前对话中由通知进行更新
				if (MessageType.TYPE_TASK.equals(vo.messageType)) {
					// Task messages show their tip text, kept in other2, in place of the content.
					map.put(MapUtil.MAP_CONTENT, vo.other2);
				}
				map.put("needReceipt", vo.other1);
				handler.obtainMessage(2, map).sendToTarget();
			} else {
				// The open conversation's row is cached as read ("0") because the message is
				// displayed right away.
				map.put(MapUtil.MAP_UNREAD, "0");
				// cmdId is taken out for the cache write and put back below for the handler.
				map.remove("cmdId");
				if (MessageType.TYPE_TASK.equals(vo.messageType)) {
					map.put(MapUtil.MAP_CONTENT, vo.other2);
				}
				// This cache write runs on the calling thread, before code 1 is queued.
				if (Constants.dbManager.hasChat(BaseActivity.uservo.userId,
						"" + map.get(MapUtil.MAP_TARGET_ID))) {
					Constants.dbManager.updateCache(map, validGroup(isGroupChat));
				} else {
					Constants.dbManager.addCacheMap(map);
				}
				if (validGroup(isGroupChat)) {
					map.put("groupName", groupName);
				}
				// The map is refilled with the message fields that handler code 1 reads to build
				// its display record.
				map.put(MapUtil.MAP_NAME, vo.userName);
				map.put(MapUtil.MAP_TARGET_ID, vo.userId);
				map.put(MapUtil.MAP_CONTENT, vo.message);
				map.put("msgType", vo.messageType);
				map.put("contentType", vo.contentType);
				map.put("needReceipt", vo.other1);
				map.put("tipTime", vo.tipTime);
				// 当收到包为任务消息发送提醒 任务优化
				if (MessageType.TYPE_TASK.equals(vo.messageType)) {
					// Task messages also carry their task id and tip so the chat row can show
					// them.
					map.put("contentType", vo.contentType);
					map.put("taskId", vo.taskId);
					map.put("other2", vo.other2);
				}
				map.put("cmdId", vo.cmdId);
				handler.obtainMessage(1, map).sendToTarget();
			}
		} else if (Constants.getAppManager().getLastActivity() instanceof IndexActivity//
				|| Constants.getAppManager().getLastActivity() instanceof ContactActivity//
				|| Constants.getAppManager().getLastActivity() instanceof AppListActivity//
				|| Constants.getAppManager().getLastActivity() instanceof PersonalMain) {
			// 任务优化
			if (MessageType.TYPE_TASK.equals(vo.messageType)) {
				// Main list screens get the task tip as content too, then code 3 caches it,
				// notifies and refreshes the list.
				map.put(MapUtil.MAP_CONTENT, vo.other2);
			}
			map.put("needReceipt", vo.other1);
			// 当前处于主界面列表页面时，同时刷新会话列表
			handler.obtainMessage(3, map).sendToTarget();
		} else {
			// 任务优化
			if (MessageType.TYPE_TASK.equals(vo.messageType)) {
				// Any other screen only gets the cache update and notification through code 2.
				map.put(MapUtil.MAP_CONTENT, vo.other2);
			}
			map.put("needReceipt", vo.other1);
			// 处于其他界面时
			handler.obtainMessage(2, map).sendToTarget();
		}
	}

	/**
	 * 通过网络获取数据<br>
	 * 
	 * @param vo
	 *            <br>
	 */
	private void getMsgInfo(ChatDataVO vo) {
		// The request asks for the full content of the message whose id is vo.cmdId.
		Map<String, Object> parammap = new HashMap<String, Object>();
		parammap.put("msgId", vo.cmdId);
		// A fresh command id keys the pending message in cmdPO; msgInfoResult expects the reply's
		// cmdId to be this same Integer.
		int cmdId = BaseActivity.getCmdId();
		cmdPO.put(cmdId, vo);
		Constants.sessionManager.send(ReceiviType.MSG_INFO, cmdId,
				BroadcastType.MsgInfo, parammap);
	}

	/**
	 * Builds the record for a task message, whose real content is nested JSON: msgSummary.content
	 * holds a task object and a tip.
	 */
	private ChatDataVO getTaskVO(ResultObject result, String vPath) {
		ChatDataVO vo = new ChatDataVO();
		Map<String, Object> map = result.getDataMap();
		// msgSummary is read both as a string for the complete flag and cast to JSONObject below,
		// so it must be a JSONObject.
		Object sender = result.getDataMap().get("sender");
		Object msgSummary = result.getDataMap().get("msgSummary");
		Map<String, Object> summaryMap = JsonUtil.json2Map(msgSummary
				.toString());
		try {
			JSONObject json = (JSONObject) msgSummary;
			JSONObject obj = new JSONObject(json.optString("content"));
			JSONObject taskobj = new JSONObject(obj.optString("task"));
			Map<String, Object> contentMap = JsonUtil.json2Map(taskobj);
			Map<String, Object> sendMap = JsonUtil
					.json2Map(sender.toString());

			// complete must be present and Boolean; true becomes "1", false becomes "0".
			vo.isComplete = (Boolean) summaryMap.get("complete") ? "1" : "0";
			vo.cmdId = "" + map.get("msgId");
			vo.chatId = "" + map.get("chatId");
			// 任务创建时间
			vo.createTime = "" + map.get("sendTime");
			vo.isMyself = "0";
			vo.isRead = "0";
			vo.isSendOK = "0";
			vo.messageType = "" + map.get("msgType");
			vo.contentType = "" + contentMap.get("contentType");
			vo.other1 = "" + map.get("needReceipt");
			// other2 holds the tip text that obtainMsg and chatInbackMethod later show in place of
			// the content.
			vo.other2 = obj.getString("tip").toString();
			// Voice tasks store the local file path passed in; other tasks store the task's
			// content text.
			if (MessageType.TYPE_VOICE.equals(vo.contentType)) {
				vo.message = vPath;

			} else {
				vo.message = contentMap.get("content").toString();

			}
			// 提醒时间
			vo.tipTime = "" + contentMap.get("content");

			vo.taskId = "" + contentMap.get("taskId");
			vo.userId = "" + sendMap.get("userId");
			vo.userName = "" + sendMap.get("personName");
			vo.isComplete = (Boolean) summaryMap.get("complete") ? "1" : "0";
			// The target is the group id when validGroup accepts fromGroup, otherwise the sender's
			// user id.
			vo.targetId = validGroup(sendMap.get("fromGroup") + "") ? sendMap
					.get("groupId") + "" : sendMap.get("userId") + "";

		} catch (JSONException e) {
			// On a JSON error the partly filled record is still returned to the caller.
			e.printStackTrace();
		}
		return vo;
	}

	/**
	 * 获取消息VO
	 * 
	 * @param result
	 *            <br>
	 * @param vpath
	 *            <br>
	 * @return <br>
	 */
	private ChatDataVO getMsgVO(ResultObject result, String vpath) {
		// Reads msgSummary and sender as JSON strings; both must be present.
		Map<String, Object> map = result.getDataMap();
		Object sender = result.getDataMap().get("sender");
		Object msgSummary = result.getDataMap().get("msgSummary");
		Map<String, Object> summaryMap = JsonUtil.json2Map(msgSummary
				.toString());
		Map<String, Object> sendMap = JsonUtil
				.json2Map(sender.toString());
		ChatDataVO vo = new ChatDataVO();
		vo.isComplete = (Boolean) summaryMap.get("complete") ? "1" : "0";
		// cmdId and msgId both take the server msgId, which later lookups by cmdId rely on.
		vo.cmdId = "" + map.get("msgId");
		vo.msgId = "" + map.get("msgId");
		vo.chatId = "" + map.get("chatId");
		vo.createTime = "" + map.get("sendTime");
		vo.isMyself = "0";
		vo.isRead = "0";
		vo.isSendOK = "0";
		vo.messageType = "" + map.get("msgType");
		vo.other1 = "" + map.get("needReceipt");
		vo.message = summaryMap.get("content").toString();

		// TIPJSON content is itself JSON; when its inner msgType is voice, msgContent is swapped
		// for the local path and the JSON is rebuilt, so the stored message points at the
		// downloaded file.
		if (MessageType.TYPE_TIPJSON.equals(vo.messageType)) {
			Map<String, Object> vm = JsonUtil.json2Map(summaryMap
					.get("content").toString());
			if (MessageType.TYPE_VOICE.equals(vm.get("msgType").toString())) {
				vm.put("msgContent", vpath);
				vo.message = JsonUtil.getJsonStr(vm);

			}
		} else if (MessageType.TYPE_VOICE.equals(vo.messageType)) {
			// Plain voice messages store only the local path given by the caller.
			vo.message = vpath;
		} else {
			vo.message = summaryMap.get("content").toString();
		}
		vo.userId = "" + sendMap.get("userId");
		vo.userName = "" + sendMap.get("personName");
		// Group messages are filed under the group id and one-to-one messages under the sender's
		// user id.
		vo.targetId = validGroup(sendMap.get("fromGroup") + "") ? sendMap
				.get("groupId") + "" : sendMap.get("userId") + "";
		return vo;
	}

	/**
	 * 验证是否是群
	 * 
	 * @param isGroupChat
	 *            <br>
	 * @return <br>
	 */
	public boolean validGroup(String isGroupChat) {
		// Everything except "0" and "3" counts as a group. Example: "1" gives true, "3" gives
		// false, and a missing fromGroup turned into the string "null" gives true.
		return !"0".equals(isGroupChat) && !"3".equals(isGroupChat);
	}

	/**
	 * 获取MAP对象
	 * 
	 * @param vo
	 *            <br>
	 * @param result
	 *            <br>
	 * @return <br>
	 */
	private Map<String, Object> getMsgMap(ChatDataVO vo, ResultObject result) {
		// Builds the conversation-list map for a stored message, naming the row after the group or
		// the sender.
		Object sender = result.getDataMap().get("sender");
		Map<String, Object> sendMap = JsonUtil
				.json2Map(sender.toString());
		String isGroupChat = "" + sendMap.get("fromGroup");

		Map<String, Object> map = new HashMap<String, Object>();
		fitMsgFromVO(map, vo, isGroupChat);

		map.put(MapUtil.MAP_TARGET_ID, validGroup(isGroupChat) ? sendMap
				.get("groupId") + "" : vo.userId);
		// Card messages keep their raw JSON while a chat-related screen is on top; elsewhere only
		// the card title is used as content.
		if (MessageType.TYPE_CARD.equals(vo.messageType)) {

			map.put(MapUtil.MAP_NAME, validGroup(isGroupChat) ? sendMap
					.get("groupName") : sendMap.get("personName"));
			map.put(MapUtil.MAP_MESSAGE_TYPE, vo.messageType);
			if ((Constants.getAppManager().getLastActivity() instanceof Chat2Activity)
					|| Constants.getAppManager().getLastActivity() instanceof ChatSetActivity
					|| Constants.getAppManager().getLastActivity() instanceof MessageCenterSettingActivity) {
				map.put(MapUtil.MAP_CONTENT, vo.message);// json
			} else {
				Map<String, Object> cardMap = JsonUtil.json2Map(vo.message
						.toString());
				map.put(MapUtil.MAP_CONTENT, cardMap.get("title"));

			}
		} else {

			map.put(MapUtil.MAP_CONTENT, vo.message);
			map.put(MapUtil.MAP_MESSAGE_TYPE, vo.messageType);
			// personName must be present, since toString is called on it even for group messages.
			String personName = sendMap.get("personName").toString();
			map.put(MapUtil.MAP_NAME, validGroup(isGroupChat) ? sendMap
					.get("groupName") + "" : personName);

		}

		return map;
	}

	/**
	 * Fills the fields shared by getMsgMap and msgInfoResult; unread starts as "1" and obtainMsg
	 * sets it to "0" for the open conversation.
	 */
	private void fitMsgFromVO(Map<String, Object> map, ChatDataVO vo,
			String isGroupChat) {
		map.put(MapUtil.MAP_CHATID, vo.chatId);
		map.put(MapUtil.MAP_DATE, vo.createTime);
		map.put(MapUtil.MAP_UNREAD, "1");
		map.put(MapUtil.MAP_ISGROUP, isGroupChat);
		map.put("cmdId", vo.cmdId);
	}

	/**
	 * 收信返回
	 * 
	 * @param context
	 *            <br>
	 * @param result
	 *            <br>
	 * @param path
	 *            <br>
	 */
	public void chatInbackMethod(Context context, ResultObject result,
			String path) {

		// Unlike chatSysMethod there is no task branch: every packet is built with getMsgVO.
		result.getDataMap().get("sender");
		ChatDataVO vo = getMsgVO(result, path);

		// 消息不完整时发送一条MSG_INFO请求
		if ("0".equals(vo.isComplete)) {

			// Incomplete messages wait for the MSG_INFO reply exactly as in chatSysMethod.
			getMsgInfo(vo);
		}

		else {

			Constants.dbManager.addChat(vo);
			/**
			 * 录入 到达消息
			 */
			if (MessageType.TYPE_CARD.equals(vo.messageType)) {
				// Here the card message type, not fromGroup, decides which arrival marker is used.
				MsgStatusMark.markPublicMsgArrival(result.getDataMap()
						.get("msgId") + "");
			} else {
				MsgStatusMark.markMsgIsArrival(result.getDataMap()
						.get("msgId") + "");
			}

			Map<String, Object> map = getMsgMap(vo, result);
			/**
			 * 任务优化
			 */
			if (MessageType.TYPE_TASK.equals(vo.messageType)) {
				// Task messages show their tip as content in the notification.
				map.put(MapUtil.MAP_CONTENT, vo.other2);
				
			}
			map.put("needReceipt", vo.other1);
			// 程序处于后台时才发通知
			if (Constants.mAppManager.isApplicationBroughtToBackground(context)) {
				// Nothing is shown in the foreground on this path; a notification is queued only
				// when the app is in the background.
				handler.obtainMessage(2, map).sendToTarget();
			}

		}
	}

	/**
	 * 自主定制的消息包返回的方法
	 * 
	 * @param context
	 *            <br>
	 * @param requestId
	 *            <br>
	 * @param result
	 *            <br>
	 */
	public void msgInfoResult(Context context, int requestId,
			final ResultObject result) {
		// Completes a message parked by getMsgInfo: the reply's cmdId finds and removes the
		// pending record, and msgContent fills its message.
		Map<String, Object> dataMap = result.getDataMap();
		Integer cmdId = (Integer) dataMap.get("cmdId");
		ChatDataVO vo = cmdPO.remove(cmdId);
		vo.message = dataMap.get("msgContent") + "";
		Constants.dbManager.addChat(vo);
		if (MessageType.TYPE_CARD.equals(vo.messageType)) {
			MsgStatusMark.markPublicMsgArrival(result.getDataMap()
					.get("msgId") + "");
		} else {
			MsgStatusMark.markMsgIsArrival(result.getDataMap().get("msgId")
					+ "");
		}

		// Group state, target id and names come from this reply's own fields, not from a sender
		// JSON.
		String isGroupChat = dataMap.get("fromGroup") + "";
		Map<String, Object> map = new HashMap<String, Object>();
		fitMsgFromVO(map, vo, isGroupChat);

		map.put(MapUtil.MAP_TARGET_ID, validGroup(isGroupChat) ? dataMap
				.get("targetId") + "" : vo.userId);
		map.put(MapUtil.MAP_NAME, validGroup(isGroupChat) ? dataMap
				.get("targetName") + "" : dataMap.get("senderPersonName") + "");

		// From here the message takes the same display route as a complete packet.
		obtainMsg(context, vo, map, isGroupChat, dataMap.get("targetName") + "",
				vo.cmdId);
	}

	/**
	 * 应该退出
	 */
	public void sysDisconnect(Context context, ResultObject result) {

		// other must be an Integer; handler code 4 reads 1 as true, and the result code travels in
		// arg2.
		handler.obtainMessage(4, (Integer) result.getOther(),
				result.getCode()).sendToTarget();

	}

	/**
	 * index index主界面返回
	 * 
	 * @param context
	 * @param requestId
	 * @param result
	 */
	public void indexMethod(final Context context, int requestId,
			final ResultObject result) {
		IndexActivity indexActivity = Constants.mAppManager
				.getActivity(IndexActivity.class);
		// The unread flag is set even when the index screen is closed, so it applies once the
		// screen opens.
		IndexActivity.needUnread = true;
		if (indexActivity != null) {
			indexActivity.response(requestId, result);
		}
	}

	/**
	 * groupChangeMethod
	 * 
	 * @param context
	 * @param requestId
	 * @param result
	 */
	public void groupChangeMethod(final Context context, int requestId,
			final ResultObject result) {
		// Membership is updated unless noChange is present and equals "true".
		if (!result.getDataMap().containsKey("noChange")
				|| !"true".equals(result.getDataMap().get("noChange").toString())) {

			try {
				Object obj = result.getDataMap().get("member");
				String groupId = result.getDataMap().get("groupId").toString();
				List<Map<String, Object>> jsonList = JsonUtil
						.jsonArray2List(new JSONArray(
								obj.toString()));
				List<Map<String, Object>> addList = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> delList = new ArrayList<Map<String, Object>>();
				// Only entries with an isAdd key are used; profile fields are blanked and entries
				// split by that flag. Example: a with isAdd true is added, b with false is
				// deleted, and c without the key is ignored.
				for (int i = 0; i < jsonList.size(); i++) {
					if (jsonList.get(i).containsKey("isAdd")) {
						jsonList.get(i).put("deptName", "");
						jsonList.get(i).put("email", "");
						jsonList.get(i).put("personId", "");
						jsonList.get(i).put("mobile", "");
						jsonList.get(i).put("position", "");
						jsonList.get(i).put("shortMobile", "");
						jsonList.get(i).put("showOrder", "");
						jsonList.get(i).put("workUnit", "");
						if (Boolean.parseBoolean(jsonList.get(i).get("isAdd")
								.toString())) {
							addList.add(jsonList.get(i));
						} else {
							delList.add(jsonList.get(i));
						}
					}
				}

				// Deletions run before additions for the same group.
				Constants.dbManager
						.deletePersonByGroupIdAndUserId(groupId, delList);

				Constants.dbManager.addPersonByGroupId(groupId, addList);

			} catch (Exception e) {
			}

			// The chat screen gets the result even when parsing or the database update failed
			// above.
			Chat2Activity chatactivity = Constants.mAppManager
					.getActivity(Chat2Activity.class);
			if (chatactivity != null) {
				chatactivity.response(requestId, result);
			}
		}
	}

	/**
	 * rosterApplyMethod
	 * 
	 * @param context
	 * @param result
	 */
	public void rosterApplyMethod(final Context context, ResultObject result) {
		// apply must be a JSONObject; the applicant's user id is saved so the contact screen can
		// show the request.
		JSONObject json = (JSONObject) result.getDataMap().get("apply");
		Constants.sharedProxy.putString(ShareType.FRIENDID,
				json.optString("userId"));
		Constants.sharedProxy.commit();
		Activity lastAty = Constants.mAppManager.getLastActivity();
		if (lastAty != null && lastAty instanceof ContactActivity) {

			((ContactActivity) lastAty).showAskFriend();
		}

		// needMarkArrival must be present and Boolean; only true marks the notice as arrived.
		if ((Boolean) result.getDataMap().get("needMarkArrival")) {
			MsgStatusMark.markNotifyIsArrival(result.getDataMap()
					.get("notifyId").toString());
		}

	}

	/**
	 * addRosterMethod
	 * 
	 * @param context
	 * @param result
	 */
	public void addRosterMethod(final Context context, ResultObject result) {
		if ((Boolean) result.getDataMap().get("needMarkArrival")) {
			MsgStatusMark.markNotifyIsArrival(result.getDataMap()
					.get("notifyId").toString());
		}

		// As in systemMethod, the contact list is flagged for reload and a contact screen on top
		// is refreshed at once.
		StaticUtil.isNeedRefleshContact = true;
		Activity lastAty = Constants.mAppManager.getLastActivity();
		if (lastAty != null && lastAty instanceof ContactActivity) {

			((ContactActivity) lastAty).refleshPerson();
		}

	}

	/**
	 * 
	 * @param requestId
	 * @param result
	 */
	public void saveChatData(final int requestId, final ResultObject result) {
		// Builds a plain TEXT record from a flat reply map; targetId is the sender's user id and
		// isSendOK is left empty.
		final ChatDataVO vo = new ChatDataVO();
		vo.chatId = "" + result.getDataMap().get("chatId");
		vo.cmdId = "" + result.getDataMap().get("cmdId");
		// 日期
		vo.createTime = "" + result.getDataMap().get("createTime");
		vo.isMyself = "0";
		vo.isRead = "0";
		vo.isSendOK = "";
		vo.message = "" + result.getDataMap().get("msg");
		vo.messageType = "TEXT";
		vo.userId = "" + result.getDataMap().get("userId");
		vo.userName = "" + result.getDataMap().get("personName");
		vo.targetId = "" + result.getDataMap().get("userId");
		// The database write runs on a new thread, so the caller returns before the record is
		// stored.
		class addChat extends Thread {
			@Override
			public void run() {
				Constants.dbManager.addChat(vo);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(MapUtil.MAP_CHATID, vo.chatId);
				map.put(MapUtil.MAP_CONTENT, vo.message);
				map.put(MapUtil.MAP_DATE, vo.createTime);
				map.put(MapUtil.MAP_NAME, vo.userName);
			}
		}

		new addChat().start();

	}

	/**
	 * 定义一个内部类，返回一个 ResultObject 的实体情况
	 * */
	public DataParser<String> mDataParserBase = new DataParser<String>() {
		// Parsing is delegated to the shared DefaultDataParser instance.
		@SuppressWarnings("unchecked")
		public ResultObject parseData(String data) {
			return DefaultDataParser.getInstance().parseData(data);
		}
	};

	/**
	 * 从data里取出对应的返回值
	 * */
	public ResultObject getResult(String key) {
		// When no entry matches the key, an empty ResultObject is returned.
		ResultObject result = new ResultObject();
		Iterator it = BootReceiver.data.entrySet().iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			String mapkey = entry.getKey() + "";
			// A matching entry is parsed and removed from BootReceiver.data, so each stored reply
			// is read only once.
			if (key.equals(mapkey)) {
				result = mDataParserBase.parseData(entry.getValue() + "");
				BootReceiver.data.remove(entry.getKey());
			}
		}
		return result;
	}

	/**
	 * 处理正常的响应
	 */
	public void normalRespondProcess(Context context, Intent intent) {
		// A missing requestId extra reads as 0 and is looked up like any other key.
		final int requestId = intent.getIntExtra("requestId", 0);
		ResultObject result = getResult(requestId + "");

		// Results reach only a BaseActivity context; a failure shows the toast first and is still
		// passed to response.
		if (context instanceof BaseActivity) {
			if (!result.isSuccess()) {
				((BaseActivity) context).faildToast(result.getDesc());
			}
			((BaseActivity) context).response(requestId, result);
		}
	}

	/**
	 * AppApplication DB
	 * 
	 * @param targetId
	 * @param sender
	 * @param msg
	 * @param msgType
	 */
	public static void sendNotifier(String targetId, String sender, String msg,
			String msgType, String needReceiptAppLication) {
		// Muted conversations never notify, but still set isRing to true.
		if (Constants.dbManager.queryCloseById(targetId)) {
			IndexActivity.isRing = true;
		} else {
			// When isRing is false, this call only sets it to true and shows nothing, so the next
			// message is the first to notify.
			if (!IndexActivity.isRing) {
				IndexActivity.isRing = true;
			} else {
				if (Constants.sharedProxy.getBoolean("notify_enabled", true)) {
					// Throttle: the first call stores the time, and later calls within 1500 ms of
					// the stored time return. Example: after a notice at time t, a call at t+800
					// ms returns and one at t+2000 ms notifies.
					if (msgTime == 0) {
						msgTime = System.currentTimeMillis();
					} else {
						long nowt = System.currentTimeMillis();
						if (nowt - msgTime < 1500) {
							return;
						}
					}
					// A message naming the current user after "@" gives a silent mention notice
					// without the count or text.
					if (msg.contains("@" + BaseActivity.uservo.personName)) {

						Constants.notifier.notifySilence(true, "[有人@我]");
					} else {
						msgTime = System.currentTimeMillis();
						// The unread count picks the text: above 1 shows only the count, exactly 1
						// adds a line with sender and message.
						int unread = Constants.dbManager.getCountUnread();
						boolean notifiUnread = Constants.dbManager
								.getNotifiCountUnread();
						// 如何有人@标记 true为有人@ false为没有人@
						String notifiTips = "";
						if (notifiUnread) {
							notifiTips = "[有人@我]";
						} else {
							notifiTips = "";
						}

						msg = MsgChangeUtil.chageMsg(msg, msgType,
								needReceiptAppLication);
						// Sound and vibration both off gives a silent notice; at 0 unread it still
						// says one new message with the text, while the other modes show nothing
						// at 0.
						if (!Constants.sharedProxy.getBoolean("sound_enabled",
								true)
								&& !Constants.sharedProxy.getBoolean(
										"vibrate_enabled", true)) { // 静音静弹窗
							if (unread > 1) {
								Constants.notifier.notifySilence(true,
										notifiTips + "您收到" + unread + "条新"
												+ Constants.appNotifiName);
							} else if (unread == 1) {
								Constants.notifier.notifySilence(true,
										notifiTips + "您收到" + unread + "条新"
												+ Constants.appNotifiName
												+ "\r\n" + sender + ":" + msg);
							} else {
								Constants.notifier.notifySilence(true,
										notifiTips + "您收到1条新"
												+ Constants.appNotifiName
												+ "\r\n" + sender + ":" + msg);
							}
						} else if (Constants.sharedProxy.getBoolean(
								"sound_enabled", true)
								&& Constants.sharedProxy.getBoolean(
										"vibrate_enabled", true)) { // 响铃加震动
							if (unread > 1) {
								Constants.notifier.notify(true, notifiTips
										+ "您收到" + unread + "条新"
										+ Constants.appNotifiName);
							} else if (unread == 1) {
								Constants.notifier.notify(true, notifiTips
										+ "您收到" + unread + "条新"
										+ Constants.appNotifiName + "\r\n"
										+ sender + ":" + msg);
							}
						} else if (Constants.sharedProxy.getBoolean(
								"sound_enabled", true)) { // 响铃
							if (unread > 1) {
								Constants.notifier.notifyRing(true, notifiTips
										+ "您收到" + unread + "条新"
										+ Constants.appNotifiName);
							} else if (unread == 1) {
								Constants.notifier.notifyRing(true, notifiTips
										+ "您收到" + unread + "条新"
										+ Constants.appNotifiName + "\r\n"
										+ sender + ":" + msg);
							}
						} else if (Constants.sharedProxy.getBoolean(
								"vibrate_enabled", true)) { // 震动
							if (unread > 1) {
								Constants.notifier.notifyVibrate(true,
										notifiTips + "您收到" + unread + "条新"
												+ Constants.appNotifiName);
							} else if (unread == 1) {
								Constants.notifier.notifyVibrate(true,
										notifiTips + "您收到" + unread + "条新"
												+ Constants.appNotifiName
												+ "\r\n" + sender + ":" + msg);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * After a successful relogin, requests the unread counts again with an empty parameter map and
	 * a new command id.
	 */
	public void reLoginMethod(Context context, int requestId,
			ResultObject result) {

		if (result.isSuccess()) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// The reply is tagged with BroadcastType.Index.
			Constants.sessionManager.send(ReceiviType.UNREAD,
					BaseActivity.getCmdId(), BroadcastType.Index, dataMap);
		}

	}

}
