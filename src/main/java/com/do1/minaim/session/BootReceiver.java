/*
 * Turns broadcast intents into parsed ResultObjects and hands each one to the matching
 * ResultService handler. onReceive splits traffic by the int extra "requestId". A nonzero id marks
 * a reply to a request: its raw text waits in the static data map and is routed by the action
 * suffix in userMsg. Zero marks a server push: its text waits in sysdata under the "uuid" extra
 * and is routed by cmdType in sysMsg. Voice payloads are first downloaded on a worker thread, and
 * the local path, or the remote URL as a fallback, is passed on. Each stored entry is parsed once
 * and then removed from its map.
 */
package com.do1.minaim.session;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.com.do1.dqdp.android.common.HttpHelper;

import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.Des3;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.contact.addfriends.BlackActivity;
import com.do1.minaim.activity.contact.addfriends.FriendSetActivity;
import com.do1.minaim.activity.contact.addfriends.FriendValidActivity;
import com.do1.minaim.activity.contact.addfriends.FriendsActivity;
import com.do1.minaim.activity.me.personal.PersonInfoActivity;
import com.do1.minaim.activity.me.setting.PrivacyActivity;
import com.do1.minaim.activity.together.CreateTogetherActivity;
import com.do1.minaim.activity.together.base.BaseTogetherIndex;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.callback.DataParser;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.SDCardUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered broadcast receiver. Both static maps are shared by every instance, so a payload
 * stored before the broadcast is found by whichever instance receives it.
 */
public class BootReceiver extends BroadcastReceiver {

	/**
	 * Raw reply text keyed by requestId. getResult parses an entry and removes it, so each reply
	 * can be consumed only once. ConcurrentHashMap lets other threads write while the receiver
	 * iterates.
	 */
	public static Map<Integer, String> data = new ConcurrentHashMap<Integer, String>();

	/**
	 * Raw push text keyed by the intent's "uuid" extra. getSysResult always removes the key after
	 * looking it up.
	 */
	public static Map<String, String> sysdata = new ConcurrentHashMap<String, String>();

	private Handler handler = new Handler();

	/**
	 * Thin wrapper over the DefaultDataParser singleton, used by both lookup methods to turn
	 * stored text into a ResultObject.
	 */
	public DataParser<String> mDataParserBase = new DataParser<String>() {
		@Override
		public ResultObject parseData(String xmlcontent) {
			return DefaultDataParser.getInstance().parseData(xmlcontent);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// getIntExtra falls back to 0, so an intent without "requestId" is also treated as a
		// system push.
		int id = intent.getIntExtra("requestId", 0);
		if (id == 0) {
			// 系统发送过来的人消息
			sysMsg(context, intent);
		} else {
			// 用户发送过来的人消息
			userMsg(context, intent);
		}
	}

	/**
	 * True while the keyguard restricts input, as reported by
	 * KeyguardManager.inKeyguardRestrictedInputMode. Nothing in this class calls it.
	 */
	public boolean isLockScreen(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	// 用户发送过来的人消息
	public void userMsg(Context context, Intent intent) {
		ResultService service = ResultService.getInstance();
		int id = intent.getIntExtra("requestId", 0);
		// If no entry matches this id, getResult returns an empty ResultObject and the handler
		// still runs with it.
		ResultObject result = getResult("" + id);
		String action = intent.getAction();
		// Keeps only what follows the first underscore. "pkg_Name" yields "Name", and "a_b_c"
		// yields "b_c". An action with no underscore stays whole, because indexOf returns -1 and
		// the substring starts at 0.
		action = action.substring(action.indexOf('_') + 1, action.length());

		// Plain string dispatch: the first matching BroadcastType constant wins, and an unmatched
		// suffix falls through to defaultMethod at the end.
		if (action.equals(BroadcastType.Contact)) {
			service.contactMethod(context, id, result);
		} else if (action.equals(BroadcastType.Chat)) {
			service.chatMethod(context, id, result);
		} else if (action.equals(BroadcastType.Index)) {
			service.indexMethod(context, id, result);
		} else if (action.equals(BroadcastType.Login)) {
			service.loginMethod(context, id, result);
		} else if (action.equals(BroadcastType.Auth)) {
			service.authMethod(context, id, result);
		} else if (action.equals(BroadcastType.MsgInfo)) {
			service.msgInfoResult(context, id, result);
		} else if (action.equals(BroadcastType.Choose)) {
			service.chooseMethod(context, id, result);
		} else if (action.equals(BroadcastType.Wechat)) {
			service.wechatMethod(context, id, result);
		} else if (action.equals(BroadcastType.Domore)) {
			service.domoreMethod(context, id, result);
		} else if (action.equals(BroadcastType.Chatset)) {
			service.chatsetMethod(context, id, result);
		} else if (action.equals(BroadcastType.userInfo)) {
			service.userInfoMethod(context, id, result);
		} else if (action.equals(BroadcastType.Logo)) {
			service.logoMethod(context, id, result);
		} else if (action.equals(BroadcastType.listGroup)) {
			service.listGroupMethos(context, id, result);
		} else if (action.equals(BroadcastType.Sendother)) {
			service.sendOtherMethod(context, id, result);
		}
		else if (action.equals(BroadcastType.Relogin)) {
			service.reLoginMethod(context, id, result);
		} else if (action.equals(BroadcastType.MutilChat)) {
			service.mutilChatMethod(context, id, result);
		} else if (action.equals(BroadcastType.MutilChatChooseContact)) {
			service.MutilChooseMethod(context, id, result);
		} else if (action.equals(BroadcastType.SafeMobile_Pwd_Edit)) {
			service.safePwdEditMethod(context, id, result);
		} else if (action.equals(BroadcastType.MutilChatStart)) {
			service.startMutilChat(context, id, result);
		} else if (action.equals(BroadcastType.SayToMemberInfo)) {
			service.startSayToChoose(context, id, result);
		} else if (action.equals(BroadcastType.SendRock)) {
			service.sendRockMethod(context, id, result);
		} else if (action.equals(BroadcastType.FindRock)) {
			service.findRockMethod(context, id, result);
		} // for task

		// 创建任务
		else if (action.equals(BroadcastType.CreateTask)) {
			service.createTask(context, id, result);
		}
		// 我的任务
		else if (action.equals(BroadcastType.MyTask)) {
			service.myTasks(context, id, result);
		}
		// 任务完成
		else if (action.equals(BroadcastType.TaskFinish)) {
			service.finishTask(context, id, result);
		}

		// 任务详情
		else if (action.equals(BroadcastType.TaskDetail)) {
			service.taskDetail(context, id, result);
		}
		// 删除任务（列表）
		else if (action.equals(BroadcastType.DelTask)) {
			service.delTask(context, id, result);
		}
		// 删除任务（详情）
		else if (action.equals(BroadcastType.DetailDelTask)) {
			service.detailDelTask(context, id, result);
		} else if (action.equals(BroadcastType.MySendTask)) {
			service.mySendTask(context, id, result);
		}// 以上是任务
		else if (action.equals(BroadcastType.PublicNo)) {
			service.publicNoMethod(context, id, result);
		} else if (action.equals(BroadcastType.MessageCenterSetting)) {
			service.msgCenterSetMethod(context, id, result);
		} else if (action.equals(BroadcastType.History)) {
			service.historyMethod(context, id, result);
		} else if (action.equals(BroadcastType.WapViewPro)) {
			service.wapViewPro(context, id, result);
		} else if (action.equals(BroadcastType.ProLogin)) {
			service.proLogin(context, id, result);
		} else if (action.equals(BroadcastType.NearClass)) {
			service.nearClass(context, id, result);
		} else if (action.equals(BroadcastType.Edit)) {
			service.edit(context, id, result);
		} else if (action.equals(BroadcastType.AppFind)) {
			service.appFind(context, id, result);
		} else if (action.equals(BroadcastType.SchoolDetail)) {
			service.schoolDetail(context, id, result);
		} else if (action.equals(BroadcastType.AddCollect)) {
			service.addCollect(context, id, result);
		} else if (action.equals(BroadcastType.EditCollect)) {
			service.editCollect(context, id, result);
		} else if (action.equals(BroadcastType.DeleteCollect)) {
			service.deleteCollect(context, id, result);
		} else if (action.equals(BroadcastType.ListCollect)) {
			service.ListCollect(context, id, result);
		} else if (action.equals(BroadcastType.Index_Wap_pro)) {
			service.indexWapViewPro(context, id, result);
		} else if (action.equals(BroadcastType.CreateNearGroup)) {
			service.createNearGroup(context, id, result);
		} else if (action.equals(BroadcastType.TogetherIndex)) {
			// One action can open either of two screens. A CREATE_TOGETHER cmdType in the parsed
			// result picks CreateTogetherActivity; any other value picks BaseTogetherIndex.
			service.setActivityMethod(context, id, result, ReceiviType.CREATE_TOGETHER.equals(result.getCmdType())
					? CreateTogetherActivity.class : BaseTogetherIndex.class);
		} else if (action.equals(BroadcastType.SetSafePassword)) {
			service.setSafePassword(context, id, result);
		} else if (action.equals(BroadcastType.Friends)) {
			service.setActivityMethod(context, id, result,
					FriendsActivity.class);
		} else if (action.equals(BroadcastType.FriendsDetail)) {
			// Passes the activity as a fully qualified class-name string instead of a Class
			// object, so this target is resolved by name.
			service.setActivityMethod(context, id, result,
					"com.do1.minaim.activity.contact.addfriends.FriendsDetailActivity");
		} else if (action.equals(BroadcastType.FriendsSet)) {
			service.setActivityMethod(context, id, result,
					FriendSetActivity.class);
		} else if (action.equals(BroadcastType.Black)) {
			service.setActivityMethod(context, id, result, BlackActivity.class);
		} else if (action.equals(BroadcastType.personInfo)) {
			service.setActivityMethod(context, id, result,
					PersonInfoActivity.class);
		}
		// 好友验证
		else if (action.equals(BroadcastType.FriendValid)) {
			service.setActivityMethod(context, id, result,
					FriendValidActivity.class);
		} else if (action.equals(BroadcastType.Privacy)) {
			service.setActivityMethod(context, id, result,
					PrivacyActivity.class);
		} else if (action.equals(BroadcastType.CodeLogin)) {
			// The target name comes from ActivityNames.getName rather than from a class literal.
			service.setActivityMethod(context, id, result,
					ActivityNames.getName(ActivityNames.CodeLoginActivity));
		} else {
			// 通用返回解析
			service.defaultMethod(context, id, result);
		}
	}

	// 系统发送过来的人消息（集中处理）
	public void sysMsg(final Context context, Intent intent) {
		final ResultService service = ResultService.getInstance();
		String uuid = intent.getStringExtra("uuid");
		// The push is looked up by uuid. A missing entry gives an empty ResultObject, whose
		// cmdType matches none of the branches below.
		final ResultObject result = getSysResult(uuid);

		if (ReceiviType.TEXTMSG.equals(result.getCmdType())) {
			// Tip messages nest JSON twice. The "content" field of msgSummary is itself a JSON
			// string, and msgType and msgContent are read from that inner object.
			if (MessageType.TYPE_TIPJSON.equals(result.getDataMap().get(
					"msgType"))) {// 提示消息
				Object msgSummary = result.getDataMap().get("msgSummary");
				// 解析content头信息
				Map<String, Object> map = JsonUtil.json2Map(JsonUtil.json2Map(
						msgSummary.toString()).get("content").toString());
				// 提示语音消息
				String msgType = map.get("msgType").toString();
				if (MessageType.TYPE_VOICE.equals(msgType)) {
					final String msgContent = map.get("msgContent").toString();
					// The download runs on a new thread because onReceive runs on the main thread,
					// where network I/O is not allowed. The handler is therefore called from this
					// worker thread.
					new Thread() {
						@Override
						public void run() {
							// Voice files go into a per-day subfolder named with an eight-digit
							// yyyyMMdd string under the voice directory.
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyyMMdd");
							String dataString = dateFormat
									.format(new Date());
							String filePath = SDCardUtil.getVoiceDir() + "/";
							String strTempFile = "inquirer_";
							File mRecAudioPath = SDCardUtil
									.getVoiceDirByPath(filePath
											+ dataString
											+ File.separator);
							String url = Constants.FILE_SERVER_URL
									+ msgContent;
							try {
								// createTempFile picks a unique "inquirer_…amr" name in that
								// folder, so messages arriving on the same day never overwrite
								// each other.
								File mRecAudioFile = File.createTempFile(
										strTempFile, ".amr",
										mRecAudioPath);
								String vpath = mRecAudioFile
										.getAbsolutePath();
								Log.e("下载语音地址：" + url);
								File file = new HttpHelper().downloadFile(
										url, vpath);
								// A null or zero-length file counts as a failed download. In that
								// case the remote URL is passed instead, so the message still
								// carries a source.
								if (file != null && file.length() > 0) {
									Log.e("接收到的语音地址：" + vpath);
									service.chatSysMethod(context, result, vpath);
								} else {
									Log.e("语音下载失败，保存下载url:" + url);
									service.chatSysMethod(context, result, url);
								}

							} catch (Exception e) {
								Log.e("语音下载抛出异常，保存下载url:" + url);
								service.chatSysMethod(context, result, url);
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					// Tips that are not voice need no file, so the handler gets an empty path.
					service.chatSysMethod(context, result, "");
				}
			} else if (MessageType.TYPE_VOICE.equals(result.getDataMap().get(
					"msgType"))) {// 语音消息转文件路径
				// Plain voice message: the "content" field of msgSummary holds a server path,
				// optionally marked with ChatUtil.privateKey.
				new Thread() {
					@Override
					public void run() {
						boolean isPrivate = false;
						Object msgSummary = result.getDataMap().get(
								"msgSummary");
						Map<String, Object> summaryMap = JsonUtil
								.json2Map(msgSummary.toString());
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyyMMdd");
						String dataString = dateFormat
								.format(new Date());
						String filePath = SDCardUtil.getVoiceDir() + "/";
						String strTempFile = "inquirer_";
						File mRecAudioPath = SDCardUtil
								.getVoiceDirByPath(filePath
										+ dataString
										+ File.separator);
						String url = "";
						// For marked content, the marker is stripped and the rest goes through
						// Des3.decode to get the path. If decode throws, url stays empty and
						// isPrivate stays false, so the download below uses an empty URL.
						if (summaryMap.get("content").toString()
								.contains(ChatUtil.privateKey)) {
							try {
								String vopath = Des3.decode(summaryMap
										.get("content")
										.toString()
										.replace(ChatUtil.privateKey, ""));
								url = Constants.FILE_SERVER_URL
										+ vopath;
								isPrivate = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							url = Constants.FILE_SERVER_URL
									+ summaryMap.get("content").toString();
						}
						try {
							File mRecAudioFile = File.createTempFile(
									strTempFile, ".amr", mRecAudioPath);
							String vpath = mRecAudioFile.getAbsolutePath();
							Log.e("下载语音地址：" + url);
							File file = new HttpHelper().downloadFile(url,
									vpath);
							if (file != null && file.length() > 0) {
								Log.e("接收到的语音地址：" + vpath);
								// On success the marked form is kept: a marked message stores the
								// marker plus Des3.encode of the local path, and an unmarked one
								// stores the bare path.
								summaryMap.put(
										"content",
										isPrivate ? ChatUtil.privateKey
												+ Des3.encode(vpath)
												: vpath);
								service.chatSysMethod(context, result,
										isPrivate ? ChatUtil.privateKey
												+ Des3.encode(vpath)
												: vpath);
							} else {
								Log.e("语音下载失败，保存下载url:" + url);
								summaryMap.put(
										"content",
										isPrivate ? ChatUtil.privateKey
												+ url : url);
								// On a failed download, summaryMap gets the marker plus the raw
								// URL, while the handler gets the marker plus Des3.encode of the
								// URL.
								service.chatSysMethod(context, result,
										isPrivate ? ChatUtil.privateKey
												+ Des3.encode(url) : url);
							}
						} catch (Exception e) {
							Log.e("语音下载抛出异常，保存下载url:" + url);
							// If creating the file or downloading throws, both summaryMap and the
							// handler get the marker plus the raw URL, with no Des3 step.
							summaryMap
									.put("content",
											isPrivate ? ChatUtil.privateKey
													+ url
													: url);
							service.chatSysMethod(context, result,
									isPrivate ? ChatUtil.privateKey
											+ url : url);
							e.printStackTrace();
						}
					}
				}.start();
			} else if (MessageType.TYPE_TASK.equals(result.getDataMap().get(
					"msgType"))) {// 任务语音处理
				// Task messages nest the task as JSON. msgSummary's "content" holds an object
				// whose "task" field is another JSON string, and contentType is read from that
				// inner task.
				final ChatDataVO vo = new ChatDataVO();
				Object msgSummary = result.getDataMap().get("msgSummary");
				final Map<String, Object> summaryMap = JsonUtil.json2Map(msgSummary.toString());

				try {
					// This branch casts msgSummary to JSONObject directly, while summaryMap is
					// built from its string form.
					JSONObject json = (JSONObject) msgSummary;
					JSONObject obj = new JSONObject(json.optString("content"));
					final Map<String, Object> contentMap = JsonUtil.json2Map(new JSONObject(obj.optString("task")));
					// String concatenation turns a missing contentType into "null", which matches
					// no voice type, so such tasks take the empty-path route.
					vo.contentType = "" + contentMap.get("contentType");
					if (MessageType.TYPE_VOICE.equals(vo.contentType)) {
						new Thread() {
							@Override
							public void run() {
								boolean isPrivate = false;
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
								String dataString = dateFormat.format(new Date());
								String filePath = SDCardUtil.getVoiceDir() + "/";
								String strTempFile = "inquirer_";
								File mRecAudioPath = SDCardUtil.getVoiceDirByPath(filePath + dataString + File.separator);
								String url = "";
								// Same marker, download and fallback handling as the plain voice
								// branch, but the path is read from the task's own "content"
								// field.
								if (contentMap.get("content").toString().contains(ChatUtil.privateKey)) {
									try {
										String vopath = Des3.decode(contentMap.get("content").toString().replace(ChatUtil.privateKey,
												""));
										url = Constants.FILE_SERVER_URL + vopath;
										isPrivate = true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									url = Constants.FILE_SERVER_URL + contentMap.get("content").toString();
								}
								try {
									File mRecAudioFile = File.createTempFile(strTempFile, ".amr", mRecAudioPath);
									String vpath = mRecAudioFile.getAbsolutePath();
									Log.e("下载语音地址：" + url);
									File file = new HttpHelper().downloadFile(url, vpath);
									if (file != null && file.length() > 0) {
										Log.e("接收到的语音地址：" + vpath);
										summaryMap.put("content", isPrivate ? ChatUtil.privateKey + Des3.encode(vpath)
												: vpath);
										service.chatSysMethod(context, result, isPrivate ? ChatUtil.privateKey
												+ Des3.encode(vpath) : vpath);
									} else {
										Log.e("语音下载失败，保存下载url:" + url);
										summaryMap.put("content", isPrivate ? ChatUtil.privateKey + url : url);
										service.chatSysMethod(context, result, isPrivate ? ChatUtil.privateKey
												+ Des3.encode(url) : url);
									}
								} catch (Exception e) {
									Log.e("语音下载抛出异常，保存下载url:" + url);
									summaryMap.put("content", isPrivate ? ChatUtil.privateKey + url : url);
									service.chatSysMethod(context, result, isPrivate ? ChatUtil.privateKey + url : url);
									e.printStackTrace();
								}
							}
						}.start();
					} else {
						service.chatSysMethod(context, result, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				service.chatSysMethod(context, result, "");
			}
		}

		else if (ReceiviType.KICKOUT.equals(result.getCmdType())) {
			// A kickout sets code 1 and other 1 before disconnecting. A login from the mobile side
			// sets only other, so sysDisconnect can tell the two apart by code.
			result.setCode(1);
			result.setOther(1);
			service.sysDisconnect(context, result);
		} else if (ReceiviType.MOBILE_LOGIN.equals(result.getCmdType())) {
			result.setOther(1);
			service.sysDisconnect(context, result);
		} else if (ReceiviType.IMPORTANTREAD.equals(result.getCmdType())) {
			service.sysMsgRead(context, result);
		} else if (ReceiviType.ADD_SHAKE_MEMBER.equals(result.getCmdType())) {
			service.sysAddShakeMember(context, result);
		} else if (ReceiviType.UNREAD.equals(result.getCmdType())) {
			// Unread counts and group-member changes reuse the request-driven handlers with the
			// fixed id -99.
			service.indexMethod(context, -99, result);
		} else if (ReceiviType.GROUP_MEMBER_CHANGE.equals(result.getCmdType())) {
			service.groupChangeMethod(context, -99, result);
		} else if (ReceiviType.ROSTER_APPLY.equals(result.getCmdType())) {
			service.rosterApplyMethod(context, result);
		} else if (ReceiviType.ADD_ROSTER.equals(result.getCmdType())) {
			service.addRosterMethod(context, result);
		} else if (ReceiviType.SYSTEM.equals(result.getCmdType())) {
			service.systemMethod(context, result);
		} else if (ReceiviType.NMXXT_RELOGIN.equals(result.getCmdType())) {
			service.nmxxtRelogin(context, result);
		}
	}

	/**
	 * Same TEXTMSG handling as sysMsg, minus the task branch, and every cmdType other than TEXTMSG
	 * is ignored. Tip voices still go to chatSysMethod, while plain voice and other text go to
	 * chatInbackMethod. Nothing in this class calls it.
	 */
	public void inBackMsg(final Context context, Intent intent) {
		final ResultService service = ResultService.getInstance();
		String uuid = intent.getStringExtra("uuid");
		final ResultObject result = getSysResult(uuid);

		if (ReceiviType.TEXTMSG.equals(result.getCmdType())) {
			if (MessageType.TYPE_TIPJSON.equals(result.getDataMap().get(
					"msgType"))) {// 提示消息
				Object msgSummary = result.getDataMap().get("msgSummary");
				// 解析content头信息
				Map<String, Object> map = JsonUtil.json2Map(JsonUtil.json2Map(
						msgSummary.toString()).get("content").toString());
				// 提示语音消息
				String msgType = map.get("msgType").toString();
				if (MessageType.TYPE_VOICE.equals(msgType)) {
					final String msgContent = map.get("msgContent").toString();
					new Thread() {
						@Override
						public void run() {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyyMMdd");
							String dataString = dateFormat
									.format(new Date());
							String filePath = SDCardUtil.getVoiceDir() + "/";
							String strTempFile = "inquirer_";
							File mRecAudioPath = SDCardUtil
									.getVoiceDirByPath(filePath
											+ dataString
											+ File.separator);
							String url = Constants.FILE_SERVER_URL
									+ msgContent;
							try {
								File mRecAudioFile = File.createTempFile(
										strTempFile, ".amr",
										mRecAudioPath);
								String vpath = mRecAudioFile
										.getAbsolutePath();
								Log.e("下载语音地址：" + url);
								File file = new HttpHelper().downloadFile(
										url, vpath);
								if (file != null && file.length() > 0) {
									Log.e("接收到的语音地址：" + vpath);
									service.chatSysMethod(context, result, vpath);
								} else {
									Log.e("语音下载失败，保存下载url:" + url);
									service.chatSysMethod(context, result, url);
								}

							} catch (Exception e) {
								Log.e("语音下载抛出异常，保存下载url:" + url);
								service.chatSysMethod(context, result, url);
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					service.chatSysMethod(context, result, "");
				}
			} else if (MessageType.TYPE_VOICE.equals(result.getDataMap().get(
					"msgType"))) {// 语音消息转文件路径
				new Thread() {
					@Override
					public void run() {
						boolean isPrivate = false;
						Object msgSummary = result.getDataMap().get(
								"msgSummary");
						Map<String, Object> summaryMap = JsonUtil
								.json2Map(msgSummary.toString());
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyyMMdd");
						String dataString = dateFormat
								.format(new Date());
						String filePath = SDCardUtil.getVoiceDir() + "/";
						String strTempFile = "inquirer_";
						// The folder is built with new File rather than
						// SDCardUtil.getVoiceDirByPath. If the folder does not exist,
						// createTempFile throws, and the catch below passes the URL on.
						File mRecAudioPath = new File(filePath + dataString
								+ File.separator);
						String url = "";
						if (summaryMap.get("content").toString()
								.contains(ChatUtil.privateKey)) {
							try {
								String vopath = Des3.decode(summaryMap
										.get("content")
										.toString()
										.replace(ChatUtil.privateKey, ""));
								url = Constants.FILE_SERVER_URL
										+ vopath;
								isPrivate = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							url = Constants.FILE_SERVER_URL
									+ summaryMap.get("content").toString();
						}
						try {
							File mRecAudioFile = File.createTempFile(
									strTempFile, ".amr", mRecAudioPath);
							String vpath = mRecAudioFile.getAbsolutePath();
							Log.e("下载语音地址：" + url);
							File file = new HttpHelper().downloadFile(url,
									vpath);
							if (file != null && file.length() > 0) {
								Log.e("接收到的语音地址：" + vpath);
								summaryMap.put(
										"content",
										isPrivate ? ChatUtil.privateKey
												+ Des3.encode(vpath)
												: vpath);
								service.chatInbackMethod(context, result,
										isPrivate ? ChatUtil.privateKey
												+ Des3.encode(vpath)
												: vpath);
							} else {
								Log.e("语音下载失败，保存下载url:" + url);
								// Unlike sysMsg, a failed download here stores the marker plus
								// Des3.encode of the URL in summaryMap, matching what the handler
								// receives.
								summaryMap.put(
										"content",
										isPrivate ? ChatUtil.privateKey
												+ Des3.encode(url)
												: url);
								service.chatInbackMethod(
										context,
										result,
										isPrivate ? ChatUtil.privateKey
												+ Des3.encode(url) : url);
							}
						} catch (Exception e) {
							Log.e("语音下载抛出异常，保存下载url:" + url);
							summaryMap
									.put("content",
											isPrivate ? ChatUtil.privateKey
													+ url
													: url);
							service.chatInbackMethod(context, result,
									isPrivate ? ChatUtil.privateKey
											+ url : url);
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				service.chatInbackMethod(context, result, "");
			}
		}
	}

	/**
	 * Finds the reply by comparing the string form of each Integer key, so the key "42" matches
	 * the entry 42. Without a match it returns a new, empty ResultObject and leaves the map
	 * unchanged.
	 */
	public ResultObject getResult(String key) {
		ResultObject result = new ResultObject();
		for (Map.Entry<Integer, String> entry : data.entrySet()) {
			String mapkey = "" + entry.getKey();
			if (key.equals(mapkey)) {
				result = mDataParserBase.parseData("" + entry.getValue());
				// keys are Integer, so remove by the entry's own key
				data.remove(entry.getKey());
				break;
			}
		}
		return result;
	}

	/**
	 * Scans sysdata for an exact string match and parses only the first match. The result is an
	 * empty ResultObject when nothing matches.
	 */
	public ResultObject getSysResult(String key) {
		ResultObject result = new ResultObject();
		for (Map.Entry<String, String> entry : sysdata.entrySet()) {
			String mapkey = "" + entry.getKey();
			if (key.equals(mapkey)) {
				result = mDataParserBase.parseData("" + entry.getValue());
				break;
			}
		}
		// Removal happens after the loop whether or not a match was found, so a uuid can be
		// consumed only once.
		sysdata.remove(key);
		return result;
	}

}
