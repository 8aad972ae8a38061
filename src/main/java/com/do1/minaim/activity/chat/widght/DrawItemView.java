/*
 * Builds the view for one chat message row inside a ChatBaseActivity. The layout is chosen by
 * sender, message type and whether the text names a sticker, and the row is then filled with
 * content, sender name, avatar, read counts and send status. Listeners attached to the row open
 * previews, profiles and forward, delete, task, favorite or resend actions, and they mark incoming
 * messages as read. Most handlers re-read the message from Constants.dbManager by cmdId and change
 * shared host state such as layout_2, start, imgViewList and copyMsg. Every path casts the
 * activity, so it must be a ChatBaseActivity.
 */
package com.do1.minaim.activity.chat.widght;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.do1.common.util.AssertUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.chat.SendOtherActivity;
import com.do1.minaim.activity.chat.widght.util.Reload;
import com.do1.minaim.activity.contact.addfriends.FriendsUtil;
import com.do1.minaim.activity.task.CreateTaskActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.StaticValueUtil;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;
import com.norromex.show.core.StickerInfo;
import com.norromex.show.sdk.StickerImageView;
import com.norromex.show.sdk.StickerTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DrawItemView {

	/**
	 * Host screen for every row built here. It is cast to ChatBaseActivity and BaseActivity
	 * throughout, so any other Activity subclass fails at the first cast in getItem.
	 */
	private Activity activity;

	public DrawItemView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Bound to the Looper of the thread that constructs this object. Text rows post their link
	 * reformatting through it, so that work runs after getItem has returned.
	 */
	private Handler drawHandler = new Handler();

	/**
	 * Formats the current time in the same pattern passed to ChatUtil.moreThanSecond with
	 * vo.createTime. The 30-second pending check compares these two strings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Returns a fresh row for vo. System-tip rows return early with only their text set: no tag,
	 * no listeners and no status icon. All other rows get the cmdId tag and the shared handlers
	 * below. type is compared only with 0 and 1, and isTipJson is passed through to
	 * Reload.reloadSay for plain text.
	 */
	public View getItem(final ChatDataVO vo, final int type,
			final boolean isTipJson) {
		((ChatBaseActivity) activity).setCvo(vo);
		// Final so the anonymous listeners below can capture the row for removal from layout_2.
		final View v;
		// A message is treated as the user's own only when the logged-in userId is non-null and
		// equals the sender. A null userId sends every message to the "other" branch.
		if (BaseActivity.uservo.userId != null
				&& BaseActivity.uservo.userId.equals(vo.userId)) { // 自己
			if (MessageType.TYPE_IMAGE.equals(vo.messageType)) { // 自己图片
				v = View.inflate(activity, R.layout.chatting_item_msg_image_right,
						null);
			} else {
				if (EmojiUtil.isGifName(vo.message)) { // 自己贴图
					v = View.inflate(activity,
							R.layout.chatting_item_msg_text_gif_right, null);
				} else { // 自己文字
					v = View.inflate(activity,
							R.layout.chatting_item_msg_text_right, null);
				}
			}
		} else { // 他人
			// A row becomes a one-line system tip when the sender is the chat target and either
			// the chat's isGroupChat is "1" or the type is system. For example, in a group chat
			// whose targetId is the group id, a message sent under that id renders as plain
			// centered text with newlines stripped.
			if (((ChatBaseActivity) activity).targetId.equals(vo.userId)
					&& ("1"
							.equals(((ChatBaseActivity) activity).isGroupChat) || MessageType.TYPE_SYSTEM
							.equals(vo.messageType))) { // 系统提示
				v = View.inflate(activity, R.layout.chatting_item_system, null);
				AQuery aquery = new AQuery(v);
				aquery.id(R.id.tv_sendtime).text(vo.message
						.replaceAll("\n", ""));
				return v;
			} else if (MessageType.TYPE_IMAGE.equals(vo.messageType)) { // 他人图片
				v = View.inflate(activity, R.layout.chatting_item_msg_image_left,
						null);
			} else {
				if (EmojiUtil.isGifName(vo.message)) { // 他人贴图
					v = View.inflate(activity,
							R.layout.chatting_item_msg_text_gif_left, null);
				} else { // 他人文字
					v = View.inflate(activity,
							R.layout.chatting_item_msg_text_left, null);
				}
			}
		}
		AQuery aq = new AQuery(v);
		MessageType.TYPE_TIPJSON.equals(vo.messageType);

		if (MessageType.TYPE_IMAGE.equals(vo.messageType)) { // 图片聊天
			// Own images whose path is still local (no "upload/" prefix and no hor or ver marker)
			// are passed to ImageCompress.getImageForShow first. This happens when type is 1, or
			// when type is 0 and the stored status is "9".
			if ("1".equals(vo.isMyself) && !vo.message.startsWith("upload/") && !vo.message.contains(ChatUtil.hor) && !vo.message.contains(ChatUtil.ver)
					&& (1==type || type==0 && "9".equals(vo.isSendOK))) {
				ImageCompress.getImageForShow(vo.message, activity);
			}
			ImageView imgview = (ImageView) v.findViewById(R.id.imgview);
			LinearLayout.LayoutParams lp;
			// Because && binds tighter than ||, landscape sizing (IMAGE_ARG2 wide, IMAGE_ARG1
			// high) applies when the path carries the hor marker. It also applies when the shared
			// ChatUtil.isHorImg flag is set for type 1, or for type 0 with status "9". Every other
			// case gets the swapped, portrait size.
			if(vo.message.contains(ChatUtil.hor) || type==1 && ChatUtil.isHorImg || type==0 && "9".equals(vo.isSendOK) && ChatUtil.isHorImg){
				lp = new LinearLayout.LayoutParams(StaticValueUtil.IMAGE_ARG2, StaticValueUtil.IMAGE_ARG1);
			}else{
				lp = new LinearLayout.LayoutParams(StaticValueUtil.IMAGE_ARG1, StaticValueUtil.IMAGE_ARG2);
			}
			imgview.setScaleType(ImageView.ScaleType.FIT_XY);
			imgview.setLayoutParams(lp);
			// Own images not yet uploaded load from their local path, and all others load from
			// FILE_SERVER_URL plus the stored relative path. The placeholder follows the hor
			// marker in both cases.
			if ("1".equals(vo.isMyself) && !vo.message.startsWith("upload/")) {
				ImageViewTool.getAsyncImageBg(vo.message, aq.id(R.id.imgview)
						.getImageView(),vo.message.contains(ChatUtil.hor)?R.drawable.load_fail_hor:R.drawable.img_bg_ver, true);
			} else {
				ImageViewTool.getAsyncImageBg(Constants.FILE_SERVER_URL
						+ vo.message, aq.id(R.id.imgview).getImageView(),vo.message.contains(ChatUtil.hor)?R.drawable.load_fail_hor:R.drawable.img_bg_ver, true);
			}

			// Tapping an image first collapses the chat_add panel if it is open. It then opens
			// ChatPreviewPriceActivity with the image path read back from the database. For an
			// incoming unread message it marks the row read locally, notifies the sender, and
			// reruns the activity's pending checks in that order.
			aq.id(R.id.tv_chatcontent).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatBaseActivity chatBaseActivity = (ChatBaseActivity) activity;
					if(chatBaseActivity.isClick){
						chatBaseActivity.findViewById(R.id.chat_add).setVisibility(View.GONE);
						chatBaseActivity.isClick = false;
					}
					PhotoViewAttacher.isclick = true;
					// The record must still exist in the database, because its message is read
					// directly to build the preview intent.
					ChatDataVO cdvo = Constants.dbManager
							.findChatByCmdIdOrMsgId(vo.cmdId);
					Intent intent = new Intent(activity,
							ChatPreviewPriceActivity.class);
					intent.putExtra("targetId",
							((ChatBaseActivity) activity).targetId);
					String imgurl = cdvo.message;
					if (vo.message.startsWith("http://")) {
						ChatDataVO cd = Constants.dbManager
								.findChatByCmdIdOrMsgId(vo.cmdId);
						imgurl = cd.message;
					}
					intent.putExtra("clickImgurl", imgurl);
					activity.startActivity(intent);
					if (!"1".equals(cdvo.isMyself)
							&& !"1".equals(cdvo.isRead)) {
						chatBaseActivity.updateDb(cdvo.cmdId);
						chatBaseActivity.sendIsRead(cdvo.cmdId);
						chatBaseActivity.checkShowPro();
						chatBaseActivity.checkHaveImp();
						chatBaseActivity.checkHavePri();
					}
				}
			});

			// Captured so delete and resend can remove exactly this row from layout_2.
			final View view1 = v;
			aq.id(R.id.tv_chatcontent)
					.longClicked(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View chatContentView) {
							ChatDataVO longvo = Constants.dbManager
									.findChatByCmdIdOrMsgId(vo.cmdId);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
							// Menu labels: forward, delete, favorite, plus "convert to task" when
							// HAVE_TASK_MENU is on.
							CharSequence[] items = new CharSequence[] { "转发", "删除", "收藏" };
							if (Constants.HAVE_TASK_MENU) {
								items = new CharSequence[] { "转发", "删除", "转成任务",
										"收藏" };
							}
							// A stored status of "9" replaces the last entry, which is always
							// favorite, with resend. For example {"转发","删除","收藏"} becomes
							// {"转发","删除","重发"}, so resend and favorite never appear together.
							if (longvo != null && "9".equals(longvo.isSendOK)) {
								items[(items.length - 1)] = "重发";
							}
							final CharSequence[] buildItems = items;
							builder.setTitle(((ChatBaseActivity) activity).name);

							// Dispatches on the label text rather than the index, because the
							// array length and order vary with the task flag and the resend swap.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									if ("转发".equals(buildItems[which]
											.toString())) {
										ChatDataVO cdvo = Constants.dbManager
												.findChatByCmdIdOrMsgId(vo.cmdId);
										Intent intent = new Intent(activity,
												SendOtherActivity.class);
										intent.putExtra("copyMsg",
												cdvo.message);
										intent.putExtra("msgtype",
												cdvo.messageType);
										intent.putExtra("targetId",
												cdvo.targetId);
										activity.startActivity(intent);
									} else if ("删除".equals(buildItems[which]
											.toString())) {
										// Delete removes the database row, the on-screen row and
										// one from start, in that order. When a conversation index
										// entry matches this message's user, target, text and
										// time, updateContent is called for that conversation.
										Constants.dbManager
												.delChatItem(vo.cmdId);
										((ChatBaseActivity) activity).layout_2
												.removeView(view1);
										((ChatBaseActivity) activity).start--;
										if (Constants.dbManager.indexIsExist(
												BaseActivity.uservo.userId,
												vo.targetId, vo.message,
												vo.createTime)) {
											Constants.dbManager
													.updateContent(
															BaseActivity.uservo.userId,
															vo.targetId);
										}
									} else if ("转成任务".equals(buildItems[which]
											.toString())) {
										// Opens task creation with the message and its chat
										// context. The same "from" extra is written twice with the
										// same value.
										Intent in = new Intent(activity,
												CreateTaskActivity.class);
										in.putExtra("msg", vo.message);
										in.putExtra("name", vo.userName);
										in.putExtra("msgType", vo.messageType);
										in.putExtra("from", "chat");
										in.putExtra("cmdId", vo.cmdId);
										in.putExtra("userId", vo.userId);
										in.putExtra("targetId", vo.targetId);
										in.putExtra("targetName",
												((ChatBaseActivity) activity).name);
										in.putExtra(
												"isGroupChat",
												((ChatBaseActivity) activity).isGroupChat);
										in.putExtra("from", "chat");
										in.putExtra("createTime",
												vo.createTime);
										activity.startActivity(in);
									} else if ("重发".equals(buildItems[which]
											.toString())) {
										sendReturn(null, view1, vo);
									} else if ("收藏".equals(buildItems[which]
											.toString())) {
										// 收藏聊天内容
										Map<String, Object> detailMap = new HashMap<String, Object>();
										// Favorites store the message as both name and title. Card
										// messages get actionType "1" and the message as
										// actionUrl; all other types get "0" and an empty URL.
										detailMap.put("targetName", vo.message);
										detailMap.put("targetPhoto", "");
										detailMap.put("targetTitle",
												vo.message);
										detailMap.put("targetId", vo.userId);
										detailMap.put(
												"senderType",
												((ChatBaseActivity) activity).isGroupChat);
										detailMap.put("targetType",
												vo.messageType);
										detailMap.put("showType", "0");
										detailMap
												.put("actionType",
														MessageType.TYPE_CARD
																.equals(vo.messageType) ? "1"
																: "0");
										detailMap
												.put("actionUrl",
														MessageType.TYPE_CARD
																.equals(vo.messageType) ? vo.message
																: "");
										detailMap.put("author",
												vo.userName);
										((ChatBaseActivity) activity)
												.createContentFavorite(detailMap);
									}
								}
							};
							builder.setItems(buildItems, listener);

							AlertDialog dialog = builder.create();
							dialog.show();
							// Returning true consumes the long press, so the short-click handler
							// does not also run.
							return true;
						}
					});
		} else if (MessageType.TYPE_VOICE.equals(vo.messageType)) { // 语音聊天

		} else if (MessageType.TYPE_TEXT.equals(vo.messageType)) {

			// 消息内容
			if (EmojiUtil.isGifName(vo.message)) {
				// Sticker names are resolved to a StickerInfo and shown in the sticker image view
				// instead of as text.
				StickerImageView imageView = (StickerImageView) aq.id(
						R.id.tv_chatcontent).getView();
				StickerInfo info = EmojiUtil.idExchangeGifImage(activity,
						vo.message);
				imageView.setSticker(info);
			} else {
				// The emoji-expanded text is set first, and the posted runnable then reads that
				// text back. It passes the text through Reload.reloadSay with isTipJson and
				// enables LinkMovementMethod so any link spans become tappable.
				aq.id(R.id.tv_chatcontent).text(EmojiUtil
						.nameExchangeImage(vo.message));
				final StickerTextView textview = (StickerTextView) aq.id(
						R.id.tv_chatcontent).getView();
				drawHandler.post(new Runnable() {
					@Override
					public void run() {
						CharSequence texx = Reload.reloadSay(activity,
								textview.getText().toString(), isTipJson);
						textview.setText(texx);
						textview.setMovementMethod(LinkMovementMethod
								.getInstance());
					}
				});
			}

			// Unlike the image tap, a text tap only marks an incoming unread message read and
			// reruns checkHaveImp. It opens nothing.
			aq.id(R.id.tv_chatcontent).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatBaseActivity chatBaseActivity = (ChatBaseActivity) activity;
					ChatDataVO cdvo = Constants.dbManager
							.findChatByCmdIdOrMsgId(vo.cmdId);
					if (!"1".equals(cdvo.isMyself)
							&& !"1".equals(cdvo.isRead)) {
						chatBaseActivity.updateDb(cdvo.cmdId);
						chatBaseActivity.sendIsRead(cdvo.cmdId);
						chatBaseActivity.checkHaveImp();
					}
				}
			});

			final View view1 = v;
			aq.id(R.id.tv_chatcontent)
					.longClicked(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View conLayoutView) {
							ChatDataVO longvo = Constants.dbManager
									.findChatByCmdIdOrMsgId(vo.cmdId);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
							// Text rows add copy as the first entry. The resend swap below still
							// replaces the last entry, favorite.
							CharSequence[] items = new CharSequence[] { "复制",
									"转发", "删除", "收藏" };
							if (Constants.HAVE_TASK_MENU) {
								items = new CharSequence[] { "复制", "转发", "删除",
										"转成任务", "收藏" };
							}
							if (longvo != null && "9".equals(longvo.isSendOK)) {
								items[(items.length - 1)] = "重发";
							}
							final CharSequence[] buildItems = items;
							builder.setTitle(((ChatBaseActivity) activity).name);

							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									// Copies the raw stored message, not the displayed spans.
									if ("复制".equals(buildItems[which].toString())) {
										ChatUtil.copy(vo.message, activity);
									} else if ("转发".equals(buildItems[which]
											.toString())) {
										ChatDataVO cdvo = Constants.dbManager
												.findChatByCmdIdOrMsgId(vo.cmdId);
										Intent intent = new Intent(activity,
												SendOtherActivity.class);
										intent.putExtra("copyMsg",
												cdvo.message);
										intent.putExtra("msgtype",
												cdvo.messageType);
										intent.putExtra("targetId",
												cdvo.targetId);
										activity.startActivity(intent);
									} else if ("删除".equals(buildItems[which]
											.toString())) {
										Constants.dbManager
												.delChatItem(vo.cmdId);
										((ChatBaseActivity) activity).layout_2
												.removeView(view1);
										((ChatBaseActivity) activity).start--;
										if (Constants.dbManager.indexIsExist(
												BaseActivity.uservo.userId,
												vo.targetId, vo.message,
												vo.createTime)) {
											Constants.dbManager
													.updateContent(
															BaseActivity.uservo.userId,
															vo.targetId);
										}
									} else if ("转成任务".equals(buildItems[which]
											.toString())) {
										Intent in = new Intent(activity,
												CreateTaskActivity.class);
										in.putExtra("msg", vo.message);
										in.putExtra("name", vo.userName);
										in.putExtra("msgType", vo.messageType);
										in.putExtra("from", "chat");
										in.putExtra("userId", vo.userId);
										in.putExtra("cmdId", vo.cmdId);
										in.putExtra("targetId", vo.targetId);
										in.putExtra("targetName",
												((ChatBaseActivity) activity).name);
										in.putExtra(
												"isGroupChat",
												((ChatBaseActivity) activity).isGroupChat);
										in.putExtra("from", "chat");
										in.putExtra("createTime",
												vo.createTime);
										activity.startActivity(in);
									} else if ("重发".equals(buildItems[which]
											.toString())) {
										sendReturn(null, view1, vo);
									} else if ("收藏".equals(buildItems[which]
											.toString())) {
										// 收藏聊天内容
										Map<String, Object> detailMap = new HashMap<String, Object>();
										detailMap.put("targetName", vo.message);
										detailMap.put("targetPhoto", "");
										detailMap.put("targetTitle",
												vo.message);
										detailMap.put("targetId", vo.userId);
										detailMap.put(
												"senderType",
												((ChatBaseActivity) activity).isGroupChat);
										detailMap.put("targetType",
												vo.messageType);
										detailMap.put("showType", "0");
										detailMap
												.put("actionType",
														MessageType.TYPE_CARD
																.equals(vo.messageType) ? "1"
																: "0");
										detailMap
												.put("actionUrl",
														MessageType.TYPE_CARD
																.equals(vo.messageType) ? vo.message
																: "");
										detailMap.put("author",
												vo.userName);
										((ChatBaseActivity) activity)
												.createContentFavorite(detailMap);
									}
								}
							};
							builder.setItems(buildItems, listener);

							AlertDialog dialog = builder.create();
							dialog.show();
							return true;
						}
					});
		}
		// The cmdId tag is what the read-list handler reads back to find this row's record.
		v.setTag(vo.cmdId);
		aq.id(R.id.tv_username).text(vo.userName);
		// isGroupChat "3" hides sender names. The same value also reroutes avatar taps on incoming
		// messages.
		if ("3".equals(((ChatBaseActivity) activity).isGroupChat)) {
			aq.id(R.id.tv_username).gone();
		}
		// Read counts are shown only for the user's own important messages (other1 "1") in group
		// chats, and the logged-in userId must be non-null here. total defaults to the member list
		// size minus one. If other2 holds "read,total", such as "3,10", both numbers are taken
		// from it, giving "3人已读，7人未读".
		if (BaseActivity.uservo.userId.equals(vo.userId)
				&& "1".equals(vo.other1)
				&& "1".equals(((ChatBaseActivity) activity).isGroupChat)) {
			int total = ((ChatBaseActivity) activity).personList.size() - 1;
			int read = 0;
			if (!ValidUtil.isNullOrEmpty(vo.other2)) {
				String[] arr = vo.other2.split(",");
				// The stored pair is used only when it splits into exactly two parts and the first
				// is numeric. Otherwise the counts stay at 0 and the member-based total.
				if (arr.length == 2 && ValidUtil.isNumeric(arr[0])) {
					read = Integer.parseInt(arr[0]);
					total = Integer.parseInt(arr[1]);
				}
			}
			// Unread is clamped at zero, so a read count above total shows 0 unread.
			int i = total - read > 0 ? total - read : 0;
			aq.id(R.id.tv_read).text(read + "人已读，" + (i) + "人未读");
			aq.id(R.id.iv_return).visible();
			// Only type 1 rows write the pair back to the database as "read,total".
			if (1 == type) {
				Constants.dbManager.updateOther2(read + "," + total, vo.targetId,
						vo.cmdId);
			}
		}
		// The status label appears for own important messages with status "2" outside chats whose
		// isGroupChat is "1".
		if (BaseActivity.uservo.userId.equals(vo.userId)
				&& "2".equals(vo.isSendOK)
				&& "1".equals(vo.other1)
				&& !"1".equals(((ChatBaseActivity) activity).isGroupChat)) {
			aq.id(R.id.tv_status).visible();
		}
		// Important messages reveal their marker layout and widen the content area to at least
		// IMP_WIDTH when conLayout exists.
		if ("1".equals(vo.other1)) {
			aq.id(R.id.importantLayout).visible();
			View conv = aq.id(R.id.conLayout).getView();
			if (conv != null) {
				conv.setMinimumWidth(StaticValueUtil.IMP_WIDTH);
			}
		}
		if (((ChatBaseActivity) activity).targetId.equals(vo.userId)
				&& "1".equals(((ChatBaseActivity) activity).isGroupChat)) {
			aq.id(R.id.tv_sendtime).text(vo.message);
		} else {
			aq.id(R.id.tv_sendtime).text(DateUtil
					.getDatestr(vo.createTime));
		}
		ImageViewTool.getAsyncImageBg(
				((BaseActivity) activity).getUserLogoUrl(vo.userId),
				aq.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default,
				true, 8, false);
		aq.id(R.id.iv_userhead).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile screen is named by a class string and used as the intent action. For
				// isGroupChat "3" and incoming messages, the message-center settings screen is
				// used instead.
				String cls = FriendsUtil.getInstance().getDetailActivity();
				if ("3".equals(((ChatBaseActivity) activity).isGroupChat)
						&& "0".equals(vo.isMyself)) { // 消息中心的聊天跳转到消息中心设置页
					cls = "com.do1.minaim.activity.messagecenter.MessageCenterSettingActivity";
				}
				Intent intent = new Intent(cls);
				intent.putExtra("userId", vo.userId);
				intent.putExtra("personName", vo.userName);
				intent.putExtra("targetId", vo.userId).putExtra("targetName", vo.userName).putExtra("isGroupChat", ((ChatBaseActivity) activity).isGroupChat);
				activity.startActivity(intent);
			}
		});

		// A long press on the avatar hands the sender's name and id to the activity's
		// addHeartForSelectPersion and consumes the event.
		aq.id(R.id.iv_userhead).longClicked(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				((ChatBaseActivity) activity).addHeartForSelectPersion(
						vo.userName, vo.userId);
				return true;
			}
		});

		final View view1 = v;
		aq.id(R.id.iv_return).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Requests the reader list only when connected, no read dialog is showing, and the
				// activity's isShowing reports false. The progress indicator is shown before the
				// database lookup.
				if (!Constants.sessionManager.isConnect()) {
					ToastUtil.showLongMsg(activity, "服务器连接失败");
				} else {
					if (((ChatBaseActivity) activity).readdialog == null
							|| !((ChatBaseActivity) activity).readdialog
									.isShowing()) {
						if (!((ChatBaseActivity) activity).isShowing()) {
							((ChatBaseActivity) activity).showOrHideProgress(true);
							ChatDataVO ctvo = Constants.dbManager
									.findChatByCmdIdOrMsgId(view1.getTag() + "");
							// Without a stored msgId nothing is sent, and the progress indicator
							// is hidden again.
							if (ctvo != null
									&& !AssertUtil.isEmpty(ctvo.msgId)) {
								Map<String, Object> dataMap = new HashMap<String, Object>();
								dataMap.put("msgId", ctvo.msgId);
								dataMap.put("groupId",
										((ChatBaseActivity) activity).targetId);
								Constants.sessionManager.send(
										ReceiviType.READER_LIST,
										BaseActivity.getCmdId(),
										BroadcastType.Chat, dataMap);
								// The clicked view and record go into ChatUtil's static fields, so
								// a later tap on another row overwrites them.
								ChatUtil.view = view;
								ChatUtil.vo = ctvo;
							} else {
								((ChatBaseActivity) activity).showOrHideProgress(false);
							}
						}
					}
				}
			}
		});

		aq.id(R.id.copy).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatUtil.copy(vo.message, activity);
			}
		});
		aq.id(R.id.sendOther).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatDataVO cdvo = Constants.dbManager
						.findChatByCmdIdOrMsgId(vo.cmdId);
				Intent intent = new Intent(activity, SendOtherActivity.class);
				intent.putExtra("copyMsg", cdvo.message);
				intent.putExtra("msgtype", cdvo.messageType);
				intent.putExtra("targetId", cdvo.targetId);
				activity.startActivity(intent);
			}
		});

		// Same delete sequence as the long-press menu, triggered from the row's own delete button.
		aq.id(R.id.delete).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 删除
				Constants.dbManager.delChatItem(vo.cmdId);
				((ChatBaseActivity) activity).layout_2.removeView(view1);
				((ChatBaseActivity) activity).start--;
				if (Constants.dbManager.indexIsExist(BaseActivity.uservo.userId,
						vo.targetId, vo.message, vo.createTime)) {
					Constants.dbManager.updateContent(
							BaseActivity.uservo.userId, vo.targetId);
				}
			}
		});

		// Status "9" shows the failure icon and tags it 1. That tag is what allows the resend
		// prompt when the icon is tapped.
		if ("9".equals(vo.isSendOK)) {
			aq.id(R.id.loadImage).background(R.drawable.send_fail);
			aq.id(R.id.loadImage).tag(1);
			aq.id(R.id.loadImage).visible();
		} else if ("1".equals(vo.isSendOK)) {
			// For status "1" on type 0 rows, a message created more than 30 seconds ago is marked
			// failed in the database and shown with the failure icon. For example, a message
			// created 45 seconds before now fails. Newer ones animate as pending.
			if (type == 0) {
				ImageView image = aq.id(R.id.loadImage).getImageView();
				String newTime = sdf.format(new Date());
				if (ChatUtil.moreThanSecond(vo.createTime, newTime, 30)) {
					Constants.dbManager.msgSendFailed(vo.cmdId); // 把状态置为发送失败
					aq.id(R.id.loadImage)
							.background(R.drawable.send_fail);
					aq.id(R.id.loadImage).tag(1);

				} else {
					// The icon's background is assumed to be an AnimationDrawable. Starting it
					// only when it is not running avoids restarting the animation.
					AnimationDrawable animationD = (AnimationDrawable) image
							.getBackground();
					if (animationD != null && !animationD.isRunning()) {
						animationD.start();
					}
				}
				aq.id(R.id.loadImage).visible();
			} else {
				// Rows of any type other than 0 with status "1" always animate, with no age check.
				ImageView image = aq.id(R.id.loadImage).getImageView();
				AnimationDrawable animationD = (AnimationDrawable) image
						.getBackground();
				if (animationD != null && !animationD.isRunning()) {
					animationD.start();
				}
				image.setVisibility(View.VISIBLE);
			}
		}

		aq.id(R.id.loadImage).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View loadv) {
				// Acts only when the icon carries tag 1, which is set on the failure paths above.
				// A pending spinner ignores taps.
				if ("1".equals(loadv.getTag() + "")) {
					Log.e("===============文字图片重发==============");
					String s = "";
					if (MessageType.TYPE_IMAGE.equals(vo.messageType)) {
						s = "确定重发该图片吗？";
					} else {
						s = "确定重发该文字吗？";
					}
					// Important messages replace the image or text wording with the app's
					// important-message label from resources.
					if("1".equals(vo.other1)){
						String import_info_string = loadv.getContext().getString(R.string.import_info_string);
						s = "确定重发该"+import_info_string+"吗？";
					}
					final Dialog2Horbtn hor = new Dialog2Horbtn(activity, R.style.dialog, s);
					hor.show();
					hor.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View diaview) {
							sendReturn(hor, view1, vo);
						}
					});
					hor.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hor.dismiss();
						}
					});
				}
			}
		});

		return v;
	}

	/**
	 * 重发
	 */
	public void sendReturn(Dialog2Horbtn hor, View v, final ChatDataVO vo) {
		// The confirmation dialog is closed first when one was passed; long-press resends pass
		// null.
		if (hor != null && hor.isShowing()) {
			hor.dismiss();
		}
		// When offline, only a toast is shown, and the old row and record are left untouched.
		if (!Constants.sessionManager.isConnectForNotifire()) {
			ToastUtil.showShortMsg(activity, "网络连接失败");
		} else {
			// Important messages set needReturn and clickIcon on the activity before the content
			// is sent again.
			if ("1".equals(vo.other1)) {
				((ChatBaseActivity) activity).needReturn = true;
				((ChatBaseActivity) activity).clickIcon = 1;
			}
			// Text is re-sent through copySendMsg. Images already on the server ("upload/" prefix)
			// are sent by path. Local images add a new placeholder to imgViewList and are
			// compressed off the UI thread.
			if (MessageType.TYPE_TEXT.equals(vo.messageType)) {
				((ChatBaseActivity) activity).copySendMsg(vo.message);
			} else {
				// 先上传文件确定后发送
				if (vo.message.startsWith("upload/")) { // 已经上传过了 后发送
					((ChatBaseActivity) activity).sendChatReturn(MessageType.TYPE_IMAGE, vo.message, "");// 图片发送
				} else {
					((ChatBaseActivity) activity).imgViewList.add(((ChatBaseActivity) activity)
							.sendVoiceChatReturn(vo.message, MessageType.TYPE_IMAGE));// 开始发送图片
					// 后台压缩图片后交给界面线程继续发送
					new Thread() {
						@Override
						public void run() {
							// After compression, message 7 is posted to the activity's handler.
							// arg1 is imgViewList's size at that moment and obj is the compressed
							// file, so the handler continues the send on the UI thread.
							File file = ImageCompress.getimage2(vo.message,
									activity);
							((ChatBaseActivity) activity).handler
									.obtainMessage(
											7,
											((ChatBaseActivity) activity).imgViewList
													.size(), 0, file)
									.sendToTarget();
						}

					}.start();
				}
			}

			// The old record and row are removed only after the resend has been handed off.
			// copyMsg and msgtype are cleared, and start drops by one to account for the removed
			// row.
			Constants.dbManager.delChatItem(vo.cmdId);
			((ChatBaseActivity) activity).copyMsg = "";
			((ChatBaseActivity) activity).msgtype = "";
			((ChatBaseActivity) activity).layout_2.removeView(v);
			((ChatBaseActivity) activity).start--;
		}
	}
}
