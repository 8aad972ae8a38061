/*
 * Builds the chat row for a voice message and wires everything the row can do. getItem inflates a
 * left or right bubble depending on whether the sender is the logged-in user. It reads the clip's
 * duration on a background thread and hands it to voiHandler, which sizes the bubble, and it
 * attaches long-press, delete, forward, resend, read-list and avatar handlers. The class itself is
 * the bubble's click listener: onClick plays or stops the clip through RecoderVoice and marks
 * incoming messages read. cacheVo, aQuery and imageViewVoice are replaced on every getItem call,
 * so onClick works with the values from the latest call.
 */
package com.do1.minaim.activity.chat.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.util.AssertUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.chat.SendOtherActivity;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.me.personal.PersonUtil;
import com.do1.minaim.activity.task.CreateTaskActivity;
import com.do1.minaim.apptool.ActivityNames;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InquirerVoiceLayout implements OnClickListener{
	private Activity activity;
	private AQuery aQuery;
	/**
	 * Message passed to the latest getItem call; onClick reloads it from the database by cmdId to
	 * get its current read and send state.
	 */
	private ChatDataVO cacheVo;
	/**
	 * Play icon of the latest bubble, handed to RecoderVoice so it can show playback on the right
	 * view.
	 */
	private ImageView imageViewVoice;
	/**
	 * Formats the current time for ChatUtil.moreThanSecond, which compares it with vo.createTime
	 * in the 30-second send timeout check.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * The activity must be a ChatBaseActivity, which is also a BaseActivity, because getItem,
	 * onClick and sendReturn all cast it.
	 */
	public InquirerVoiceLayout(Activity act){
		this.activity=act;
	}
	/**
	 * type 1 writes read counts back to the database, while type 0 applies the 30-second timeout
	 * to messages still sending; the returned view is tagged with the message's cmdId.
	 */
	public View getItem(final ChatDataVO vo, final int type) {
		boolean isMyself=false;
		cacheVo = vo;
		//创建Layout Inflater对象
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view;
		// Messages from the logged-in user use the right-hand layout and the outgoing playing
		// drawable; all others use the left-hand ones.
		if(BaseActivity.uservo.userId!=null&&BaseActivity.uservo.userId.equals(vo.userId)){
			view = inflater.inflate(R.layout.chatting_item_msg_voice_right, null);
			isMyself = true;
		}else{
			view = inflater.inflate(R.layout.chatting_item_msg_voice_left, null);
		}
		aQuery=new AQuery(view);
		((ChatBaseActivity)activity).setCvo(vo);
		imageViewVoice=(ImageView)view.findViewById(R.id.inquirer_send_voice);
		if(isMyself){
			imageViewVoice.setBackgroundResource(R.drawable.chatto_voice_playing);
		}else{
			imageViewVoice.setBackgroundResource(R.drawable.chatto2_voice_playing);
		}
		// The bubble's tag carries isMyself and is copied onto imageViewVoice on click; the file
		// path sits in the inquirer_voicepath tag for onClick to read.
		aQuery.id(R.id.conLayout).tag(isMyself);
		aQuery.id(R.id.conLayout).clicked((OnClickListener) this);
		aQuery.id(R.id.inquirer_voicepath).tag(vo.message);//保存路径
		aQuery.id(R.id.tv_username).text(vo.userName);
		final View view1 = view;
		// Preparing a MediaPlayer on a file blocks, so the duration is read off the UI thread and
		// posted with whole seconds in arg1 (2500 ms gives 2) and the row view in obj. An
		// IllegalStateException disables the bubble click and shows the novoice drawable; the
		// other caught exceptions are only logged, so the bubble keeps its layout width and text.
		// finally releases the player on every path.
		new Thread(){
			public void run() {
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(vo.message);
					mp.prepare();
					int length = mp.getDuration()/1000;
					voiHandler.obtainMessage(0, length, 0, view1).sendToTarget();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}catch(IllegalStateException e){
					aQuery.id(R.id.conLayout).clicked(null);
					aQuery.id(R.id.inquirer_send_voice).background(R.drawable.novoice);
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}finally {
					if(mp!=null){
						mp.release();
					}
				}
			};
		}.start();
		// The iv_return handler reads this tag back to look up the stored message.
		view.setTag(vo.cmdId);
		// 已读 / 未读人数
		if (BaseActivity.uservo.userId.equals(vo.userId)) {
			// Read counts appear only for the user's own important messages (other1 "1") in group
			// chats. total defaults to the member count minus the sender; other2 holds
			// "read,total", so "3,10" gives 3 read and 7 unread. A pair like "12,10" shows 0
			// unread rather than a negative count.
			if ("1".equals(vo.other1)
					&& "1".equals(((ChatBaseActivity) activity).isGroupChat)) {
				int total = ((ChatBaseActivity) activity).personList.size() - 1;
				int read = 0;
				if (!ValidUtil.isNullOrEmpty(vo.other2)) {
					String[] arr = vo.other2.split(",");
					if (arr.length == 2 && ValidUtil.isNumeric(arr[0])) {
						read = Integer.parseInt(arr[0]);
						total = Integer.parseInt(arr[1]);
					}
				}

				int unread = total - read >0 ? total - read:0;
				aQuery.id(R.id.tv_read).text(read+"人已读，"+ unread + "人未读");
				aQuery.id(R.id.iv_return).visible();
				
				// Persisting "read,total" lets later builds of this row reuse the counts instead
				// of the member-count default.
				if (type == 1) {
					Constants.dbManager.updateOther2(read+","+ total,vo.targetId, vo.cmdId);
				}
			}
			// In one-to-one chats, an own important message with isSendOK "2" shows the tv_status
			// marker.
			if ("2".equals(vo.isSendOK) && "1".equals(vo.other1)
					&&!("1".equals(((ChatBaseActivity) activity).isGroupChat))) {
				aQuery.id(R.id.tv_status).visible();
			}
		}
		// The unread dot shows only on incoming messages whose isRead is "0".
		if(!BaseActivity.uservo.userId.equals(vo.userId) && "0".equals(vo.isRead)){
			aQuery.id(R.id.iv_unread).visible();
		}
		else{
			aQuery.id(R.id.iv_unread).gone();
		}
		
		
		// Important messages get a wider bubble here, but voiHandler runs after getItem returns
		// and sets its own minimum width for clips longer than one second.
		if("1".equals(vo.other1)){
			aQuery.id(R.id.importantLayout).visible();
			View conv = aQuery.id(R.id.conLayout).getView();
			if(conv!=null){
				conv.setMinimumWidth(StaticValueUtil.IMP_WIDTH);
			}
		}
		
		// 长按事件
		aQuery.id(R.id.conLayout).longClicked(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// The message is reloaded so the menu reflects the current send state: isSendOK
				// "9" (failed) replaces the last entry, which is the favorite entry in both menus,
				// with resend. Actions are matched by label text, so each label and its comparison
				// below must stay identical.
				ChatDataVO longvo = Constants.dbManager.findChatByCmdIdOrMsgId(vo.cmdId);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(((ChatBaseActivity) activity).name);
		        CharSequence[] items = new CharSequence[] { "转发", "删除", "收藏" };
		        if(Constants.HAVE_TASK_MENU)
		        	items = new CharSequence[] { "转发", "删除", "转成任务", "收藏" };
		        if (longvo != null && "9".equals(longvo.isSendOK)) {
					items[items.length - 1] = "重发";
				}
		        final CharSequence[] builderItems = items;  
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialogInterface, int which) {
		            	if("转发".equals(builderItems[which].toString())){
		    				Intent intent = new Intent(activity,SendOtherActivity.class);
		    				intent.putExtra("copyMsg", vo.message);
		    				intent.putExtra("msgtype",vo.messageType);
		    				intent.putExtra("targetId",vo.targetId);
		    				activity.startActivity(intent);
		    			}else if("删除".equals(builderItems[which].toString())){
		    				// The stored row, the view and the activity's start counter are
		    				// removed together. updateContent runs only when indexIsExist matches
		    				// this message's user, target, content and creation time.
		    				if(RecoderVoice.isPlaying()){
		    					RecoderVoice.mediaPlayer.stop();
		    				}
		    				Constants.dbManager.delChatItem(vo.cmdId);
		    	            ((ChatBaseActivity) activity).layout_2.removeView(view1);
		    	            ((ChatBaseActivity) activity).start--;
		    				if(Constants.dbManager.indexIsExist(BaseActivity.uservo.userId, vo.targetId, vo.message, vo.createTime)){
		    					Constants.dbManager.updateContent(BaseActivity.uservo.userId, vo.targetId); 
		    				}
		    			}else if ("转成任务".equals(builderItems[which].toString())) {
		    				Intent in = new Intent(activity, CreateTaskActivity.class);
							in.putExtra("msg", vo.message);
							in.putExtra("name", vo.userName);
							in.putExtra("msgType", vo.messageType);
							in.putExtra("from", "chat");
							in.putExtra("userId", vo.userId);
							in.putExtra("cmdId", vo.cmdId);
							in.putExtra("targetId", vo.targetId);
							in.putExtra("targetName", ((ChatBaseActivity) activity).name);
							in.putExtra("isGroupChat", ((ChatBaseActivity) activity).isGroupChat);
							in.putExtra("from", "chat");
							in.putExtra("createTime", vo.createTime);
							activity.startActivity(in);
						}else if ("重发".equals(builderItems[which].toString())) {
							sendReturn(null, view1, vo);
						}else if ("收藏".equals(builderItems[which].toString())) {
							// The voice path serves as both name and title; actionType "1" and a
							// non-empty actionUrl are set only for card messages.
							Map<String, Object> detailMap = new HashMap<String, Object>();
							detailMap.put("targetName", vo.message);
							detailMap.put("targetPhoto", "");
							detailMap.put("targetTitle", vo.message);
							detailMap.put("targetId", vo.userId);
							detailMap.put("senderType", ((ChatBaseActivity) activity).isGroupChat);
							detailMap.put("targetType", vo.messageType);
							detailMap.put("showType", "0");
							detailMap.put("actionType", MessageType.TYPE_CARD.equals(vo.messageType) ? "1" : "0");
							detailMap.put("actionUrl", MessageType.TYPE_CARD.equals(vo.messageType) ?vo.message : "");
							detailMap.put("author", vo.userName);
							((ChatBaseActivity) activity).createContentFavorite(detailMap);
						}
		            }
		        }; 
		        builder.setItems(builderItems, listener);
		        builder.create().show();
				return true;
			}
		});
		
		aQuery.id(R.id.iv_return).clicked(new OnClickListener() {
			public void onClick(View arg0) {
				// The reader-list request is sent only when connected, when no read dialog is
				// showing, and when the stored message already has a msgId.
				if (!Constants.sessionManager.isConnect()) {
					ToastUtil.showLongMsg(activity, "服务器连接失败");
				} else {
					if (((ChatBaseActivity) activity).readdialog == null
							|| !((ChatBaseActivity) activity).readdialog
									.isShowing()) {
						ChatDataVO ctvo = Constants.dbManager
								.findChatByCmdIdOrMsgId(view1.getTag() + "");
						if (ctvo != null
								&& !AssertUtil.isEmpty(ctvo.msgId)) {
							Map<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("msgId", ctvo.msgId);
							dataMap.put("groupId", ((ChatBaseActivity) activity).targetId);
							Constants.sessionManager.send(
									ReceiviType.READER_LIST,
									BaseActivity.getCmdId(),
									BroadcastType.Chat, dataMap);
						}
					}
				}
			}
		});
		aQuery.id(R.id.inquirer_time_text).text(DateUtil.getDatestr(vo.createTime));
	
		// For the user's own avatar, the refresh flag comes from PersonUtil.isNotNeedUpdateLogo;
		// for other senders it is always true.
		ImageViewTool.getAsyncImageBg(((BaseActivity) activity).getUserLogoUrl(vo.userId), aQuery.id(R.id.iv_userhead).getImageView(),
				R.drawable.logo_default,
				(isMyself? PersonUtil.isNotNeedUpdateLogo:true),
				8,false);
		aQuery.id(R.id.iv_userhead).clicked(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityNames.ContactDetailActivity);
				intent.putExtra("userId", vo.userId);
				intent.putExtra("personName", vo.userName);
				activity.startActivity(intent);
			}
		});
		
		aQuery.id(R.id.copy).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatUtil.copy(vo.message,activity);
			}
		});
		aQuery.id(R.id.sendOther).clicked(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity,SendOtherActivity.class);
				intent.putExtra("copyMsg", vo.message);
				intent.putExtra("msgtype",vo.messageType);
				intent.putExtra("targetId",vo.targetId);
				activity.startActivity(intent);
			}
		});
		// Repeats the long-press delete steps for the row's own delete button.
		aQuery.id(R.id.delete).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(RecoderVoice.isPlaying()){
					RecoderVoice.mediaPlayer.stop();
				}
				Constants.dbManager.delChatItem(vo.cmdId);
	            ((ChatBaseActivity) activity).layout_2.removeView(view1);
	            ((ChatBaseActivity) activity).start--;
				if(Constants.dbManager.indexIsExist(BaseActivity.uservo.userId, vo.targetId, vo.message, vo.createTime)){
					Constants.dbManager.updateContent(BaseActivity.uservo.userId, vo.targetId); 
				}
			}
		});
		
		// ================发送失败遮罩
		if ("9".equals(vo.isSendOK)) {
			aQuery.id(R.id.loadImage).background(R.drawable.send_fail).visible().tag(1);

		}else if ("1".equals(vo.isSendOK)) {
			if (type == 0) {
				ImageView image = aQuery.id(R.id.loadImage).getImageView();
				String newTime = sdf.format(new Date());
				boolean flag = ChatUtil.moreThanSecond(vo.createTime, newTime, 30);
				if (flag) {
					Constants.dbManager.msgSendFailed(vo.cmdId);
					aQuery.id(R.id.loadImage).background(R.drawable.send_fail).tag(1);
				} else {
					AnimationDrawable animationD = (AnimationDrawable) image.getBackground();
					if (animationD != null && !animationD.isRunning()) {
						animationD.start();
					}
				}
				aQuery.id(R.id.loadImage).visible();
			} else {
				aQuery.id(R.id.loadImage).tag(0);
				ImageView image = aQuery.id(R.id.loadImage).getImageView();
				AnimationDrawable animationD = (AnimationDrawable) image
						.getBackground();
				if (animationD != null && !animationD.isRunning()) {
					animationD.start();
				}
				image.setVisibility(View.VISIBLE);
			}
		}
		aQuery.id(R.id.loadImage).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is compared as a string, so the Integer 1 set above matches "1", while 0
				// and a missing (null) tag do not.
				if("1".equals(v.getTag()+"")){
					Log.e("===============语音重发==============");
					final Dialog2Horbtn hor =new Dialog2Horbtn(activity,R.style.dialog,"确定重发该语音吗？");
					hor.show();
					hor.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							sendReturn(hor, view1, vo);
						}
					});
					hor.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							hor.dismiss();
						}
					});
				}
			}
		});
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// A "-1" tag skips playback. An empty ChatUtil.listvo is filled with the target's unread
		// voices before the clip is toggled between play and stop.
		if(!"-1".equals(v.getTag()+"")){
		ChatDataVO cdvo = Constants.dbManager.findChatByCmdIdOrMsgId(cacheVo.cmdId);
		if(ChatUtil.listvo.size()==0){
			ChatUtil.listvo = Constants.dbManager.getUnReadVoice(cdvo.targetId,cdvo);
			Log.e("listvo.size:"+ChatUtil.listvo.size());
		}
		imageViewVoice.setTag(v.getTag());
		if(RecoderVoice.isPlaying()){
			RecoderVoice.stopMusic(cdvo, aQuery.id(R.id.inquirer_voicepath).getTag().toString(), imageViewVoice);
		}else{
			RecoderVoice.playMusic(cdvo, aQuery.id(R.id.inquirer_voicepath).getTag().toString(), imageViewVoice);
		}
		ChatBaseActivity chatBaseActivity = (ChatBaseActivity) activity;
		// For incoming messages, an unread important message also sends a read receipt and
		// rechecks the important and private markers; any incoming message is updated in the
		// database and loses its unread dot.
		if(!"1".equals(cdvo.isMyself)){
			if("1".equals(cdvo.other1)&&!"1".equals(cdvo.isRead)){
				chatBaseActivity.updateDb(cdvo.cmdId);
				chatBaseActivity.sendIsRead(cdvo.cmdId);
				chatBaseActivity.checkHaveImp();
				chatBaseActivity.checkHavePri();
			}else{
				chatBaseActivity.updateDb(cdvo.cmdId);
			}
			aQuery.id(R.id.iv_unread).gone();
		}
		}
	}
	
	/**
	 * Resends a failed voice message. The dialog is dismissed first, and with no connection only a
	 * toast appears and the old row stays. Otherwise the old row and its database record are
	 * replaced by a new row built from the same file path, and the activity's copyMsg and msgtype
	 * are cleared.
	 */
	public void sendReturn(Dialog2Horbtn hor, View v, ChatDataVO vo) {
		if (hor != null && hor.isShowing()) {
				hor.dismiss();
			}
		if (!Constants.sessionManager.isConnectForNotifire()) {
			ToastUtil.showShortMsg(activity,  "网络连接失败");
		} else {
			((ChatBaseActivity) activity).layout_2.removeView(v);
			((ChatBaseActivity) activity).start--;
			File file = new File(vo.message);
			((ChatBaseActivity) activity).voicePath = vo.message;
			View resendview = ((ChatBaseActivity) activity).sendVoiceChatReturn(vo.message, MessageType.TYPE_VOICE);
			((ChatBaseActivity) activity).sendVoice(file, resendview);
			Constants.dbManager.delChatItem(vo.cmdId);
            ((ChatBaseActivity) activity).copyMsg = "";
            ((ChatBaseActivity) activity).msgtype = "";
		}
	}

	/**
	 * Handler() binds to the Looper of the thread that creates this object, so construction must
	 * happen on the UI thread for these view updates to run there. Clips of 2 to 19 seconds get a
	 * minimum width of (length+11) per-second units, so 5 seconds gives 16 units; 20 or more
	 * seconds get the maximum, and 0 or 1 keep the layout width. A 0-second clip is shown as 1.
	 */
	Handler voiHandler = new Handler(){
		public void handleMessage(Message msg) {
			int length = msg.arg1;
			View view = (View)msg.obj;
			View voiceView = view.findViewById(R.id.conLayout);
			TextView tv = (TextView)view.findViewById(R.id.inquirer_voice_text);
			if(1<length&&length<20){
				voiceView.setMinimumWidth((length+11)*StaticValueUtil.INIT_VOICE_A_SECOND_WIDTH);
			}else if(length>=20){
				voiceView.setMinimumWidth(StaticValueUtil.INIT_VOICE_MAX_WIDTH);
			}
			tv.setText(""+(length==0?1:length)+"〞");
		}
	};
}
