/*
 * Builds one chat-history row. getItem chooses among four layouts by whether vo.userId equals the
 * logged-in user's id and whether the message is an image. It then fills the row by message type:
 * images are sized and loaded from a local path or from the file server, text is rendered from
 * HTML with auto-linking, and voice rows get only the shared fields. Every row then gets the
 * sender name, formatted time, avatar and an avatar tap that opens the contact's details. The
 * activity must be a BaseActivity, and a HistoryActivty for the image tap.
 */
package com.do1.minaim.activity.messagecenter.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.ChatPreviewPriceActivity;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.ImageCompress;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.messagecenter.HistoryActivty;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.StaticValueUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;

import java.text.SimpleDateFormat;

public class DrawHistoryItemView {

	private Handler drawHandler = new Handler();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Activity activity;

	public DrawHistoryItemView(Activity activity) {
		this.activity = activity;
	}

	public View getItem(final ChatDataVO vo, final int type) {
		View v = null;
		// The side is chosen by comparing user ids, while the image branch below tests isMyself
		// instead.
		if (BaseActivity.uservo.userId != null && BaseActivity.uservo.userId.equals(vo.userId)) {// 自己
			if (MessageType.TYPE_IMAGE.equals(vo.messageType)) {
				v = View.inflate(activity, R.layout.chatting_item_msg_image_right, null);
			} else {
				v = View.inflate(activity, R.layout.chatting_item_msg_text_right, null);
			}
		} else {//对方
			if (MessageType.TYPE_IMAGE.equals(vo.messageType)) {
				v = View.inflate(activity, R.layout.chatting_item_msg_image_left, null);
			} else {
				v = View.inflate(activity, R.layout.chatting_item_msg_text_left, null);
			}
		}
		AQuery aq = new AQuery(v);
		if (MessageType.TYPE_IMAGE.equals(vo.messageType)) {
			// An image from self whose path does not start with upload/ is a local file. It is
			// passed to getImageForShow only when type is 1, or when type is 0 and isSendOK is
			// "9".
			if ("1".equals(vo.isMyself) && !vo.message.startsWith("upload/")) {
					if(1 == type||(type == 0&&"9".equals(vo.isSendOK))) {
						ImageCompress.getImageForShow(vo.message, activity);
					}
			}

			ImageView imgview = (ImageView) v.findViewById(R.id.imgview);
			LinearLayout.LayoutParams lp = null;
			// The row is horizontal when the path contains ChatUtil.hor, or when ChatUtil.isHorImg
			// is set under the same type and isSendOK cases. Horizontal swaps the pair, so
			// IMAGE_ARG2 becomes the width and IMAGE_ARG1 the height.
			if(vo.message.contains(ChatUtil.hor)||
					(type==1&&ChatUtil.isHorImg) ||
					(type == 0&&"9".equals(vo.isSendOK)&&ChatUtil.isHorImg)) {
				lp = new LinearLayout.LayoutParams(StaticValueUtil.IMAGE_ARG2,
						StaticValueUtil.IMAGE_ARG1);
			}else {
				lp = new LinearLayout.LayoutParams(StaticValueUtil.IMAGE_ARG1,
						StaticValueUtil.IMAGE_ARG2);
			}
					
					imgview.setScaleType(ImageView.ScaleType.FIT_XY);
					imgview.setLayoutParams(lp);
			
			
			
				
				// Local files are decoded straight into a bitmap. Server images load
				// asynchronously from FILE_SERVER_URL plus the path, with a placeholder that
				// matches the orientation.
				if ("1".equals(vo.isMyself) && !vo.message.startsWith("upload/")) {
					Bitmap bm = ImageCompress.getBitmapByPath(vo.message, activity);
					aq.id(R.id.imgview).getImageView().setImageBitmap(bm);
				} else {
					ImageViewTool.getAsyncImageBg(Constants.FILE_SERVER_URL + vo.message, aq.id(R.id.imgview).getImageView(), vo.message.contains(ChatUtil.hor)?R.drawable.load_fail_hor:R.drawable.img_bg_ver, true);
				}
			// The preview URL is the message stored in the database record found by vo.cmdId, not
			// vo.message. targetId comes from the HistoryActivty.
			aq.id(R.id.tv_chatcontent).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChatDataVO cdvo = Constants.dbManager.findChatByCmdIdOrMsgId(vo.cmdId);
					Intent intent = new Intent(activity,ChatPreviewPriceActivity.class);
					intent.putExtra("targetId", ((HistoryActivty)activity).targetId);
					String imgurl=cdvo.message;
					if (!vo.message.startsWith("upload/")) {
					
					ChatDataVO cd = Constants.dbManager.findChatByCmdIdOrMsgId(vo.cmdId);//查询出原始图片的路径
					 imgurl = cd.message;
					}
					intent.putExtra("clickImgurl", imgurl);
					activity.startActivity(intent);
				}
			});
		} else if (MessageType.TYPE_VOICE.equals(vo.messageType)) {

		} else if (MessageType.TYPE_TEXT.equals(vo.messageType)) {
			// Html.fromHtml turns markup into styled text. The Linkify.ALL mask asks the TextView
			// to make web addresses, emails, phone numbers and map addresses clickable.
			aq.id(R.id.tv_chatcontent).text(Html.fromHtml(vo.message));
			TextView textview = aq.id(R.id.tv_chatcontent).getTextView();
			drawHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
			textview.setAutoLinkMask(Linkify.ALL);
		}
		// These fields are set for every message type, including voice rows, which get no other
		// content.
		aq.id(R.id.tv_username).text(vo.userName);
		aq.id(R.id.tv_sendtime).text(DateUtil.getDatestr(vo.createTime));
		String headPath = ((BaseActivity) activity).getUserLogoUrl(vo.userId);
		// The avatar loads asynchronously, with logo_default shown until it arrives or if it
		// fails.
		ImageViewTool.getAsyncImageBg(headPath, aq.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default,
				true, 8,false);
		aq.id(R.id.iv_userhead).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The contact screen is opened by action name and receives userId and personName.
				Intent intent = new Intent(ActivityNames.ContactDetailActivity);// 联系单位人员身份
				intent.putExtra("userId", vo.userId);
				intent.putExtra("personName", vo.userName);
				activity.startActivity(intent);
			}
		});

		return v;
	}

}
