/*
 * Builds the chat row for a confidential message inside a ChatBaseActivity and resends such
 * messages when sending failed. getItem inflates a right or left layout from vo.isMyself, then
 * fills in the read counts, importance label, avatar and send-status icon, and attaches click
 * handlers. Those handlers re-read the message record through Constants.dbManager by the cmdId
 * kept in the row's tag. Each path that drops a row (dialog delete, delete button, sendReturn)
 * deletes the database record, removes the view from the activity's layout_2 and decrements its
 * start counter. The host must be a ChatBaseActivity that is also a BaseActivity, because every
 * handler casts activity to these types.
 */
package com.do1.minaim.activity.chat.widght;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.contact.addfriends.FriendsUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.StaticValueUtil;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DrawPrivateItemView {

	/**
	 * Cast to ChatBaseActivity or BaseActivity on each use, so any other Activity type fails with
	 * ClassCastException.
	 */
	private Activity activity;
	/**
	 * Used only to format the current time, which is compared with vo.createTime when a pending
	 * send is checked for timeout.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public DrawPrivateItemView(Activity activity) {
		this.activity = activity;
	}

    /**
     * type changes two things: 1 writes the normalized group read count back to the database, and
     * 0 checks a still-sending message against the 30-second limit.
     */
    public View getItem(ChatDataVO vo, int type) {
        final View v;
        if ("1".equals(vo.isMyself)) {
            v = View.inflate(activity, R.layout.chatting_item_msg_image_right,
                    null);
        } else {
            v = View.inflate(activity, R.layout.chatting_item_msg_image_left, null);
        }
        final View itemView = v;
        final AQuery aq = new AQuery(v);
        ((ChatBaseActivity) activity).setCvo(vo);
        if (MessageType.TYPE_IMAGE.equals(vo.messageType)) {
            // The ChatUtil.privateKey marker is stripped so only the path or URL reaches
            // ImageCompress.
            final String url = vo.message.replace(ChatUtil.privateKey, "");

            ImageCompress.getImageForShow(url, activity);
        }
        ((ImageView)v.findViewById(R.id.imgview)).setImageResource(R.drawable.chat2_private);

        // 查看机密消息单击事件
        aq.id(R.id.tv_chatcontent).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatBaseActivity chatBaseActivity = (ChatBaseActivity) activity;
                // The record is looked up again at click time, so the dialog gets the current
                // database state rather than the vo captured when the row was built. safeValid
                // chooses which of the two activity dialogs opens.
                ChatDataVO privo = Constants.dbManager.findChatByCmdIdOrMsgId(vo.cmdId);
                if (chatBaseActivity.safeValid) {
                    chatBaseActivity.showPrivateImpDialog(privo);
                } else {
                    chatBaseActivity.showDialogPrivate(privo);
                }
            }
        });

        // The tag carries cmdId; the long-click and reader-list handlers read it back as getTag()
        // + "".
        v.setTag(vo.cmdId);

        // 给显示内容的控件设置长按事件，并用一个布尔的flag控制长按是否执行响应
        aq.id(R.id.tv_chatcontent).longClicked(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean flag = true;// 长按事件的返回值
                // Re-reading gives the current isRead and isSendOK values, which may have changed
                // since the row was inflated.
                ChatDataVO ctvo2 = Constants.dbManager
                        .findChatByCmdIdOrMsgId(itemView.getTag() + "");

                // 未读的消息不响应长按
                if (ctvo2 != null && "0".equals(ctvo2.isRead)) {
                    // Returning false leaves the long press unconsumed for unread messages.
                    flag = false;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(((ChatBaseActivity) activity).name);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {

                                case 0: // 删除
                                    // Same steps as the delete button below, reached from the
                                    // first dialog item.
                                    Constants.dbManager.delChatItem(vo.cmdId);
                                    ((ChatBaseActivity) activity).layout_2
                                            .removeView(itemView);
                                    ((ChatBaseActivity) activity).start--;
                                    if (Constants.dbManager.indexIsExist(
                                            BaseActivity.uservo.userId, vo.targetId,
                                            vo.message, vo.createTime)) {
                                        Constants.dbManager.updateContent(
                                                BaseActivity.uservo.userId, vo.targetId);
                                    }
                                    break;
                                case 1: // 重发
                                    sendReturn(null, itemView, vo);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

                    // The switch handles position 0 as delete and position 1 as resend, so the
                    // second item is added only when the stored isSendOK is "9".
                    CharSequence[] items = { "\u5220\u9664" };
                    // 9代表发送失败，可以重发
                    if (ctvo2 != null && "9".equals(ctvo2.isSendOK)) {
                        items = new CharSequence[] { "\u5220\u9664", "\u91cd\u53d1" };
                    }
                    builder.setItems(items, listener);
                    builder.create().show();
                    flag = true;
                }
                return flag;
            }
        });

        aq.id(R.id.tv_username).text(vo.userName);

        // isGroupChat为3时不显示昵称
        if ("3".equals(((ChatBaseActivity) activity).isGroupChat)) {
            aq.id(R.id.tv_username).gone();
        }

        // 判断是左方还是右方的信息，右方才有已读未读
        if (BaseActivity.uservo.userId.equals(vo.userId)) {
            // 群聊标记已读未读
            if ("1".equals(((ChatBaseActivity) activity).isGroupChat)) {
                // Default total is one less than personList size, used when other2 is empty or
                // malformed. Example: other2 "3,10" gives read 3, total 10 and 7 unread.
                int total = ((ChatBaseActivity) activity).personList.size() - 1;
                int read = 0; // 已读人数
                // other2格式为"已读人数,总人数"
                if (!ValidUtil.isNullOrEmpty(vo.other2)) {
                    String[] arr = vo.other2.split(",");
                    if (arr.length == 2 && ValidUtil.isNumeric(arr[0])) {
                        read = Integer.parseInt(arr[0]);
                        total = Integer.parseInt(arr[1]);
                    }
                }
                // 未读人数加到界面中
                int i = total - read > 0 ? total - read : 0;
                aq.id(R.id.tv_read).text(read + "\u4eba\u5df2\u8bfb\uff0c" + i + "\u4eba\u672a\u8bfb");
                aq.id(R.id.iv_return).visible();

                // 更新已读人数和总人数
                if (type == 1) {
                    // Stores the values in "read,total" form; with no other2, a group of 6 in
                    // personList stores "0,5".
                    Constants.dbManager.updateOther2(read + "," + total, vo.targetId, vo.cmdId);
                }

            } else {
                // Outside group chat, own messages show tv_status only when isSendOK is "2".
                if ("2".equals(vo.isSendOK)) {
                    aq.id(R.id.tv_status).visible();
                }
            }
        }

        // 显示权限控制中重要级别的消息
        if ("1".equals(vo.other1)) {
            aq.id(R.id.tv_text_important).text("\u673a\u5bc6\u4fe1\u606f");
            aq.id(R.id.importantLayout).visible();
            View conv = aq.id(R.id.conLayout).getView();
            if (conv != null) {
                // Widens the content container to at least StaticValueUtil.IMP_WIDTH when the
                // importance label is shown.
                conv.setMinimumWidth(StaticValueUtil.IMP_WIDTH);
            }
        }

        aq.id(R.id.tv_sendtime).text(DateUtil.getDatestr(vo.createTime));

        // Loads the sender's avatar asynchronously with logo_default as the fallback drawable.
        ImageViewTool.getAsyncImageBg(
                ((BaseActivity) activity).getUserLogoUrl(vo.userId),
                aq.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default,
                true, 8, false);

        aq.id(R.id.iv_userhead).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View viw) {
                // Intent(String) treats cls as an action string. When isGroupChat is "3" and the
                // message is not the user's own, the message center settings action replaces the
                // detail screen.
                String cls = FriendsUtil.getInstance().getDetailActivity();
                if ("3".equals(((ChatBaseActivity) activity).isGroupChat)
                        && "0".equals(vo.isMyself)) {
                    cls = "com.do1.minaim.activity.messagecenter.MessageCenterSettingActivity";
                }
                Intent intent = new Intent(cls);
                intent.putExtra("userId", vo.userId);
                intent.putExtra("personName", vo.userName);
                // userId is sent both as userId and as targetId, and userName as both personName
                // and targetName.
                intent.putExtra("targetId", vo.userId).putExtra("targetName", vo.userName).putExtra("isGroupChat", ((ChatBaseActivity) activity).isGroupChat);
                activity.startActivity(intent);
            }
        });
        aq.id(R.id.iv_userhead).longClicked(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((ChatBaseActivity) activity).addHeartForSelectPersion(vo.userName, vo.userId);
                return true;
            }
        });

        // 已读人员列表单击事件
        aq.id(R.id.iv_return).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A server connection is required, and a request is not repeated while the reader
                // dialog or the activity's own progress is showing.
                if (!Constants.sessionManager.isConnect()) {
                    ToastUtil.showLongMsg(activity, "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
                    return;
                }
                if (((ChatBaseActivity) activity).readdialog != null && ((ChatBaseActivity) activity).readdialog.isShowing()
                        || ((ChatBaseActivity) activity).isShowing()) {
                    return;
                }

                ((ChatBaseActivity) activity).showOrHideProgress(true);

                ChatDataVO ctvo1 = Constants.dbManager.findChatByCmdIdOrMsgId(itemView.getTag() + "");
                // cmdId不为null并且不是数字时查询
                if (ctvo1 != null && !ValidUtil.isNullOrEmpty(ctvo1.msgId)) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("msgId", ctvo1.msgId);
                    dataMap.put("groupId",((ChatBaseActivity) activity).targetId);
                    Constants.sessionManager.send(ReceiviType.READER_LIST, BaseActivity.getCmdId(),
                            BroadcastType.Chat, dataMap);

                    // Static fields hold only one view and record, so each request replaces those
                    // of the previous one.
                    ChatUtil.view = view;
                    ChatUtil.vo = ctvo1;
                } else {
                    ((ChatBaseActivity) activity).showOrHideProgress(false);
                }
            }
        });
        // Unlike the long-press delete, this runs without the unread check.
        aq.id(R.id.delete).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.dbManager.delChatItem(vo.cmdId);
                ((ChatBaseActivity) activity).layout_2.removeView(itemView);
                ((ChatBaseActivity) activity).start--;

                // When this message is the one indexed for the conversation, the contact list
                // entry is refreshed.
                if (Constants.dbManager.indexIsExist(BaseActivity.uservo.userId,vo.targetId,vo.message,vo.createTime)) {
                    //更新联系人列表里面的显示内容
                    Constants.dbManager.updateContent(
                            BaseActivity.uservo.userId, vo.targetId);
                }
            }
        });

        // isSendOK "9" means failed; tag Integer 1 is what enables the resend click handler below.
        if ("9".equals(vo.isSendOK)) {
            aq.id(R.id.loadImage).background(R.drawable.send_fail);
            aq.id(R.id.loadImage).tag(Integer.valueOf(1));
            aq.id(R.id.loadImage).visible();
        } else if ("1".equals(vo.isSendOK)) {
            // When ChatUtil.moreThanSecond reports 30 seconds passed between createTime and now,
            // the message is marked failed in the database and shown as failed. Otherwise the
            // sending animation keeps running.
            if (type == 0) {
                final ImageView image = aq.id(R.id.loadImage).getImageView();
                String newTime = sdf.format(new Date());
                boolean flag = ChatUtil.moreThanSecond(vo.createTime, newTime, 30);
                if (flag) {
                    Constants.dbManager.msgSendFailed(vo.cmdId);
                    aq.id(R.id.loadImage).background(R.drawable.send_fail);
                    aq.id(R.id.loadImage).tag(Integer.valueOf(1));
                } else {
                    // Casts the background to AnimationDrawable and starts it only if it is not
                    // already running.
                    AnimationDrawable animationD = (AnimationDrawable) image.getBackground();
                    if (animationD != null && !animationD.isRunning()) {
                        animationD.start();
                    }
                }
                aq.id(R.id.loadImage).visible();
            } else {
                // Rows built with a type other than 0 skip the timeout check and only show the
                // sending animation.
                final ImageView image = aq.id(R.id.loadImage).getImageView();
                AnimationDrawable animationD = (AnimationDrawable) image
                        .getBackground();
                if (animationD != null && !animationD.isRunning()) {
                    animationD.start();
                }
                image.setVisibility(View.VISIBLE);
            }
        }
        // 发送失败时点击重发
        aq.id(R.id.loadImage).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View loadv) {
                // The tag is compared as text, so only the Integer 1 set for failed sends opens
                // the confirmation; clicks on the sending animation do nothing.
                if ("1".equals(loadv.getTag() + "")) {
                    Log.e("===============\u6587\u5b57\u56fe\u7247\u91cd\u53d1==============");
                    String str = "\u786e\u5b9a\u91cd\u53d1\u8be5\u673a\u5bc6\u6d88\u606f\u5417\uff1f";
                    final Dialog2Horbtn hor = new Dialog2Horbtn(activity, R.style.dialog, str);
                    hor.show();
                    hor.findViewById(R.id.sure).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View diaview) {
                                    // sendReturn dismisses hor itself before resending.
                                    sendReturn(hor, itemView, vo);
                                }
                            });
                    hor.findViewById(R.id.close).setOnClickListener(
                            new View.OnClickListener() {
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
     * 重发方法
     */
    public void sendReturn(final Dialog2Horbtn hor, final View v,
                           final ChatDataVO vo) {

        // hor is null when called from the long-press menu, which has no dialog to dismiss.
        if (hor != null && hor.isShowing()) {
            hor.dismiss();
        }
        String content = vo.message;

        // 推送连接不成功不能重发
        if (!Constants.sessionManager.isConnectForNotifire()) {
            ToastUtil.showShortMsg(activity, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
            return;
        }

        ((ChatBaseActivity) activity).needReturn = true;
        ((ChatBaseActivity) activity).clickIcon = 2;
        // Text is resent by copySendMsg. The voice and image branches also set vo.message, which
        // the listeners that capture vo then see.
        if (MessageType.TYPE_TEXT.equals(vo.messageType)) {
            ((ChatBaseActivity) activity).copySendMsg(content);
        } else if (MessageType.TYPE_VOICE.equals(vo.messageType)) {
            String tempPath = vo.message.replace(ChatUtil.privateKey, "");
            // A value that contains "voice" or ".amr" is taken as a plain file path; any other
            // value is decoded with Des3. If decoding throws, vo.message keeps its earlier value
            // with the marker still in it.
            if (tempPath.contains("voice") || tempPath.contains(".amr")){
                vo.message = tempPath;
            } else {
                try {
                    vo.message = Des3.decode(tempPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File file = new File(vo.message);
            ((ChatBaseActivity) activity).voicePath = vo.message;
            // A new row is created for the resent voice, and sendVoice sends the file with that
            // row.
            View resendview = ((ChatBaseActivity) activity).sendVoiceChatReturn(vo.message, MessageType.TYPE_VOICE);
            ((ChatBaseActivity) activity).sendVoice(file,resendview);
        } else if (MessageType.TYPE_IMAGE.equals(vo.messageType)) {
            vo.message = vo.message.replace(ChatUtil.privateKey, ""); // 去掉机密标识
            final String path = vo.message;
            // A path on the server's 8080 /im/ address is already uploaded and is sent as is; a
            // local file is compressed first.
            if (path.contains("http://" + Constants.IP + ":8080/im/")) {
                ((ChatBaseActivity) activity).sendChat(MessageType.TYPE_IMAGE, path, "");
            } else {
                ((ChatBaseActivity) activity).imgViewList.add(((ChatBaseActivity) activity).sendVoiceChatReturn(path, MessageType.TYPE_IMAGE));
                // Compression runs off the UI thread. The handler gets message 7 with the list
                // size as arg1 and the compressed file as obj, so the result can be matched to the
                // placeholder just added.
                new Thread() {
                    @Override
                    public void run() {
                        File file = ImageCompress.getimage2(path, activity);
                        ((ChatBaseActivity) activity).handler.obtainMessage(7, ((ChatBaseActivity) activity).imgViewList.size(), 0, file).sendToTarget();
                    }
                }.start();
            }
        }

        // The old record and row are dropped whatever the message type, so the resent copy
        // replaces them, and copyMsg and msgtype are cleared for the next send.
        Constants.dbManager.delChatItem(vo.cmdId);
        ((ChatBaseActivity) activity).copyMsg = "";
        ((ChatBaseActivity) activity).msgtype = "";

        ((ChatBaseActivity) activity).layout_2.removeView(v);
        ((ChatBaseActivity) activity).start--;

    }
}
