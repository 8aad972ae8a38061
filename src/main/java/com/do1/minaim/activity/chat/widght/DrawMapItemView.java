/*
 * Builds the chat-list row for a location message and wires its taps, long presses and resend
 * handling. The row uses the right-hand layout when the sender is the current user, otherwise the
 * left-hand one, then fills in address, name, time and avatar. The message text is split on commas
 * into address, longitude and latitude, and a tap on the bubble opens the map screen with those
 * values. Deleting or resending removes the row from the host's layout_2 and decrements its start
 * counter. The host activity must be a ChatBaseActivity, because getItem and sendReturn cast it to
 * one.
 */
package com.do1.minaim.activity.chat.widght;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.chat.baiduMap.LocationOverlayActivity;
import com.do1.minaim.activity.contact.addfriends.FriendsUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "ResourceAsColor", "SimpleDateFormat", "NewApi" })
public class DrawMapItemView {
	private Activity activity;
	// Formats the current time as a string so it can be passed with vo.createTime to the 30-second
	// send check.
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public DrawMapItemView( Activity activity )
	{
		this.activity = activity;
	}

	// With type 0, a pending message older than the limit is marked failed; any other type only
	// runs the sending animation.
	public View getItem(final ChatDataVO vo,final int type)
	{
		
		View v;

		if("1".equals(vo.isMyself))
			v = View.inflate(activity, R.layout.chatting_item_msg_map_right, null);
		else
			v = View.inflate(activity, R.layout.chatting_item_msg_map_left, null);
			
		AQuery aq = new AQuery(v);
		
		((ChatBaseActivity)activity).setCvo(vo);
		
		// For "Some St,113.3,23.1" the address is "Some St", index 1 is sent as mLon and index 2
		// as mLat; a message of only commas splits to an empty array, hence the length check.
		final String[] mapInfo = vo.message.split(",");
		if(mapInfo.length > 0){
			aq.id(R.id.tv_addr).text(mapInfo[0]);
		}
		
		aq.id(R.id.tv_chatcontent).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View vc) {


				// The view tag blocks repeat taps: it is set to 1 before handling and put back to
				// 0 only after the map activity has been started.
				if(!"1".equals(""+vc.getTag())){
					vc.setTag(1);
				if(mapInfo.length < 3 ){
					ToastUtil.showLongMsg(activity, "对不起，该地址信息已丢失");
				}else{
					Intent intent = new Intent(activity,LocationOverlayActivity.class);
					intent.putExtra("mLat", Double.valueOf(mapInfo[2]));
					intent.putExtra("mLon", Double.valueOf(mapInfo[1]));
					intent.putExtra("locateAddr", mapInfo[0]);
					activity.startActivity(intent);
					vc.setTag(0);
				}
				}
			}
		});
		
		
		final View view = v;
		
		aq.id(R.id.tv_chatcontent).longClicked(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View chatContentView) {
				// The chat is read again from the database by cmdId, so the resend option follows
				// the stored send state rather than the state in vo.
				ChatDataVO longvo = Constants.dbManager.findChatByCmdIdOrMsgId(vo.cmdId);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				
				builder.setTitle(((ChatBaseActivity) activity).name);
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// which is the index into items: 0 deletes the row, and 1 resends, which
						// is only offered when the stored row has isSendOK "9".
						switch(which){
						case 0:
							Constants.dbManager.delChatItem(vo.cmdId);
							((ChatBaseActivity) activity).layout_2.removeView(view);
							((ChatBaseActivity) activity).start--;
							
							// After the delete, if an index entry still matches this message's
							// content and time for this user and target, updateContent is called
							// for that pair.
							if( Constants.dbManager.indexIsExist(BaseActivity.uservo.userId, vo.targetId, vo.message, vo.createTime) )
								Constants.dbManager.updateContent( BaseActivity.uservo.userId, vo.targetId );
							
							break;
						case 1:
							sendReturn(null,view,vo );
						}
						
					}
					
				};
				CharSequence[] items = { "删除" };
				if (longvo != null && "9".equals(longvo.isSendOK)) {
					items = new CharSequence[] { "删除", "重发" };
				}
				builder.setItems(items, listener);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}
		});
		
		// The row itself carries the cmdId as its tag.
		v.setTag( vo.cmdId );
		aq.id(R.id.tv_username).text(vo.userName);
		// When isGroupChat is "3" the sender name is hidden.
		if("3".equals(((ChatBaseActivity) activity).isGroupChat))
			aq.id(R.id.tv_username).gone();
		aq.id(R.id.tv_sendtime).text( DateUtil.getDatestr(vo.createTime) );

		ImageViewTool.getAsyncImageBg(((BaseActivity) activity).getUserLogoUrl(vo.userId), 
				aq.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default, true, 8, false);
		
		aq.id(R.id.iv_userhead).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String cls = FriendsUtil.getInstance().getDetailActivity();
				// When isGroupChat is "3", tapping the avatar on a message not sent by the user
				// opens the message-center settings screen; otherwise it opens the friend detail
				// activity. The Intent is built from the class name string.
				if("3".equals(((ChatBaseActivity)activity).isGroupChat)){
					if("0".equals(vo.isMyself)){
						cls = "com.do1.minaim.activity.messagecenter.MessageCenterSettingActivity";
					}
				}
				Intent intent = new Intent(cls);
				intent.putExtra("userId", vo.userId);
				intent.putExtra("personName", vo.userName);
				intent.putExtra("targetId", vo.userId).putExtra("targetName", vo.userName).putExtra("isGroupChat", ((ChatBaseActivity) activity).isGroupChat);
				activity.startActivity(intent);
			}
		});
		
		aq.id(R.id.iv_userhead).longClicked(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				((ChatBaseActivity) activity).addHeartForSelectPersion(vo.userName,vo.userId);
				
				return true;
			}
		});
		
 		// A failed message ("9") shows the fail icon, and tag 1 lets a tap on that icon offer a
 		// resend; "1" means still pending.
 		if("9".equals(vo.isSendOK)){
 			aq.id(R.id.loadImage).background(R.drawable.send_fail);
			aq.id(R.id.loadImage).tag(1);
			aq.id(R.id.loadImage).visible();
		}
 		else if("1".equals(vo.isSendOK)){
 			if(type==0){
 				ImageView image = aq.id(R.id.loadImage).getImageView();
	 			String newTime = sdf.format(new Date());
	 			boolean flag = ChatUtil.moreThanSecond(vo.createTime, newTime, 30);
				// When the check reports that the limit has passed, the row is marked failed in
				// the database and gets the same fail icon and tag as the "9" case.
				if(flag){
					Constants.dbManager.msgSendFailed(vo.cmdId);
    				aq.id(R.id.loadImage).background(R.drawable.send_fail);
    				aq.id(R.id.loadImage).tag(1);
				}else{
					// This cast requires the loadImage background to be an AnimationDrawable.
					AnimationDrawable animationD = (AnimationDrawable)image.getBackground();
					if(animationD != null && !animationD.isRunning()){
						animationD.start();
					}
				}
				aq.id(R.id.loadImage).visible();
 			}else{
 				ImageView image = aq.id(R.id.loadImage).getImageView();
    			AnimationDrawable animationD = (AnimationDrawable)image.getBackground();
				if(animationD != null && !animationD.isRunning()){
					animationD.start();
				}
				image.setVisibility(ImageView.VISIBLE);
 			}
		}
 		
 		aq.id(R.id.loadImage).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View loadv) {
				// Only a tag of 1, which is set in the failed branches, opens the resend
				// confirmation.
				if("1".equals(""+loadv.getTag())){
					Log.e("===============地理位置重发==============");
 					String str="确定重发该位置信息吗？";
 					final Dialog2Horbtn hor = new Dialog2Horbtn(activity, R.style.dialog, str);
					
					hor.show();
					hor.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View diaview) {
							sendReturn(hor,view,vo);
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
		
		return v;
	}
 	
 	// hor is null when this is called from the long-press menu. With no connection only a toast is
 	// shown; otherwise the text is sent as a new map message, and the old record and row are
 	// deleted.
 	public void sendReturn(final Dialog2Horbtn hor,final View v,final ChatDataVO vo){
 		if(null!=hor&&hor.isShowing()){
 			hor.dismiss();
 		}
 		if(!Constants.sessionManager.isConnectForNotifire()){
 			ToastUtil.showShortMsg(activity, "网络连接失败");
 		}else{
 			((ChatBaseActivity)activity).sendChatReturn(MessageType.TYPE_MAP, vo.message,"");
 			Constants.dbManager.delChatItem( vo.cmdId );
 			((ChatBaseActivity)activity).copyMsg = "";
 			((ChatBaseActivity)activity).msgtype = "";
 			((ChatBaseActivity)activity).layout_2.removeView(v);
 			((ChatBaseActivity)activity).start--;
 		}
 	}
	
	
}
