/*
 * Builds one chat-message row view from a ChatDataVO for a host that must be a ChatBaseActivity,
 * and also a BaseActivity for the avatar URL, since both casts are unchecked. getItem picks a
 * layout by sender and by message kind. It then fills in the content, name, time and avatar, and
 * wires handlers that open an image preview, a person's detail screen or a long-press action on
 * the host. The Handler is bound to the looper of the thread that constructs this object, so
 * deferred text updates run there.
 */
package com.do1.minaim.activity.chat.widght;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.chat.widght.util.Reload;
import com.do1.minaim.activity.contact.addfriends.FriendsUtil;
import com.do1.minaim.activity.me.personal.PersonUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.StaticValueUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ImageViewTool;
import com.norromex.show.core.StickerInfo;
import com.norromex.show.sdk.StickerImageView;
import com.norromex.show.sdk.StickerTextView;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class DrawItemView2 {
	private Activity activity;
	private Handler handler = new Handler();
	
	public DrawItemView2( Activity activity)
	{
		this.activity = activity;
	}

	public View getItem(final ChatDataVO vo)
	{
		View v;
		
		// Rows from the logged-in user get right-hand layouts. A message sent by the chat target
		// while isGroupChat is "1" gets the system layout. Everything else gets left-hand layouts,
		// including every row when the user id is null.
		if(BaseActivity.uservo.userId != null && BaseActivity.uservo.userId.equals(vo.userId)){
			if(MessageType.TYPE_IMAGE.equals(vo.messageType))
				v = View.inflate(activity, R.layout.chatting_item_msg_image_right, null);
			else if (EmojiUtil.isGifName(vo.message))
				v = View.inflate(activity, R.layout.chatting_item_msg_text_gif_right, null);
			else 
				v = View.inflate(activity, R.layout.chatting_item_msg_text_right, null);
		}else if(((ChatBaseActivity)activity).targetId.equals(vo.userId) && "1".equals(((ChatBaseActivity)activity).isGroupChat)){
			// System rows reuse tv_sendtime for the message text, as decided by the same test
			// further down.
			v = View.inflate(activity, R.layout.chatting_item_system, null);
		}else if(MessageType.TYPE_IMAGE.equals(vo.messageType))
			v = View.inflate(activity, R.layout.chatting_item_msg_image_left2, null);
		else if (EmojiUtil.isGifName(vo.message))
			v = View.inflate(activity, R.layout.chatting_item_msg_text_gif_left2, null);
		else 
			v = View.inflate(activity, R.layout.chatting_item_msg_text_left2, null);
			
		AQuery aq = new AQuery(v);
		
		((ChatBaseActivity)activity).setCvo(vo);
		
		if( MessageType.TYPE_IMAGE.equals(vo.messageType) ) {
			ImageView imgview = (ImageView) v.findViewById(R.id.imgview);
			
			LayoutParams lp;
			// A message containing ChatUtil.hor is treated as a horizontal image, so the two size
			// constants swap roles as width and height. The same test picks the fallback drawable.
			if( vo.message.contains(ChatUtil.hor) )
				lp = new LayoutParams(StaticValueUtil.IMAGE_ARG2, StaticValueUtil.IMAGE_ARG1);
			else
				lp = new LayoutParams(StaticValueUtil.IMAGE_ARG1, StaticValueUtil.IMAGE_ARG2);
			
			imgview.setLayoutParams(lp);
			
			
			String url = vo.message;
			// Only relative paths starting with "upload/" are prefixed with the file server URL;
			// any other message is used as the URL unchanged.
			if(vo.message.startsWith("upload/"))
				url = Constants.FILE_SERVER_URL + vo.message;
			ImageViewTool.getAsyncImageBg(url,
					aq.id(R.id.imgview).getImageView(), vo.message.contains(ChatUtil.hor) ? R.drawable.load_fail_hor:R.drawable.img_bg_ver, true);
			
			// The listener sits on tv_chatcontent rather than imgview. It closes the host's open
			// add panel first, then reloads the message by cmdId from the database and previews
			// that stored message.
			aq.id(R.id.tv_chatcontent).clicked(new OnClickListener() {
				
				
				
				@Override
				public void onClick(View v) {
					ChatBaseActivity chatBaseActivity=(ChatBaseActivity) activity;
					if(chatBaseActivity.isClick){
						chatBaseActivity.findViewById(R.id.chat_add).setVisibility(View.GONE);
						chatBaseActivity.isClick=false;
					}
					
					PhotoViewAttacher.isclick = true;

					ChatDataVO cdvo = Constants.dbManager.findChatByCmdIdOrMsgId(vo.cmdId);

					Intent intent = new Intent(DrawItemView2.this.activity, ChatPreviewPriceActivity.class);
					intent.putExtra("targetId", ((ChatBaseActivity)DrawItemView2.this.activity).targetId);
					intent.putExtra("clickImgurl", cdvo.message);
					intent.putExtra("isPrivate", true);
					DrawItemView2.this.activity.startActivity(intent);

				}
			});
		} else if( !MessageType.TYPE_VOICE.equals( vo.messageType ) && MessageType.TYPE_TEXT.equals(vo.messageType) ) {
			if (EmojiUtil.isGifName(vo.message)) {
				StickerImageView imageView = (StickerImageView )aq.id(R.id.tv_chatcontent).getView();
				StickerInfo info = EmojiUtil.idExchangeGifImage(activity, vo.message);
				imageView.setSticker(info);
			} else {
				// Emoji names are replaced at once. The posted runnable later overwrites this with
				// the Reload.reloadSay result and enables link taps; it runs after getItem has
				// returned, and the flag is true only when appType is "2".
				aq.id(R.id.tv_chatcontent).text(EmojiUtil.nameExchangeImage(vo.message));
				final StickerTextView textview = (StickerTextView) aq.id(R.id.tv_chatcontent).getView();
		    	handler.post(new Runnable(){
					public void run() {
						CharSequence texx = Reload.reloadSay(activity, vo.message, "2".equals(Constants.appType));
						textview.setText(texx);
						textview.setMovementMethod(LinkMovementMethod.getInstance());
					}
		    	});
			}
		}
		
		v.setTag( vo.cmdId );
		aq.id(R.id.tv_username).text(vo.userName);
		
		// An other1 value of "1" marks an important message. conLayout may be missing from some of
		// the layouts inflated above, hence the null check.
		if("1".equals(vo.other1)){
			aq.id(R.id.importantLayout).visible();
			View conv = aq.id(R.id.conLayout).getView();
			if(conv != null){
				conv.setMinimumWidth(StaticValueUtil.IMP_WIDTH_FOR_DIALOG);
			}
		}
		
		if(((ChatBaseActivity)activity).targetId.equals(vo.userId) && "1".equals(((ChatBaseActivity)activity).isGroupChat))
			aq.id(R.id.tv_sendtime).text(vo.message);
		else
			aq.id(R.id.tv_sendtime).text( DateUtil.getDatestr(vo.createTime) );

		// The update flag is PersonUtil.isNotNeedUpdateLogo for the user's own avatar and true for
		// everyone else.
		ImageViewTool.getAsyncImageBg(((BaseActivity) activity).getUserLogoUrl(vo.userId), 
				aq.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default, vo.userId.equals(BaseActivity.uservo.userId) ? PersonUtil.isNotNeedUpdateLogo : true, 8, false);
		
		aq.id(R.id.iv_userhead).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The class name is passed to Intent(String), so it acts as an intent action. In
				// mode "3", a message whose isMyself is "0" opens the message-center settings
				// instead of the detail screen.
				String cls = FriendsUtil.getInstance().getDetailActivity();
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
		
		// Returning true consumes the long press, so the click listener above does not also fire.
		aq.id(R.id.iv_userhead).longClicked(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				((ChatBaseActivity) activity).addHeartForSelectPersion(vo.userName,vo.userId);
				
				return true;
			}
		});
		
		return v;
	}
}
