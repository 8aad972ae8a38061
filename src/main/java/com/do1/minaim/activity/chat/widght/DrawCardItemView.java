/*
 * Builds the chat-list row for a card message. It inflates a layout, sizes a WebView from the
 * message JSON's "height" and loads its "cardUrl". When isGroupChat is not "3", it also wires up
 * the sender's avatar, the send-status icon and a resend prompt. A tap on a link inside the card
 * opens WapViewProActivity and reloads the card with isRead=1. A load error posts the WebView to
 * handler, which loads a bundled error page. In the non-"3" case the activity must be a
 * ChatBaseActivity, because getItem and sendReturn cast to it; a resend sends the stored message
 * again, deletes the old row and removes its view.
 */
package com.do1.minaim.activity.chat.widght;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.contact.addfriends.FriendsUtil;
import com.do1.minaim.activity.messagecenter.MessageCenterDetailsActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.DensityUtil;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.server.NetHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DrawCardItemView {
	private Activity activity;
	private Handler drawHandler = new Handler();

	public DrawCardItemView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only what == 1 is handled, and msg.obj must then be the WebView that failed to load.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				WebView v = (WebView) msg.obj;
				String url = "file:///android_asset/www/error.html";
				v.loadUrl(url);
				break;
			}
		}
	};

	public String getFullUrl(String loadurl, String isRead) {
		// Relative paths get the user's file server URL in front; isRead is added only if "isRead"
		// is not already somewhere in the URL. For example, "card?id=5" with isRead "0" becomes
		// the server URL plus "card?id=5&isRead=0".
		if (loadurl.indexOf("http://") != 0 && loadurl.indexOf("https://") != 0) {
			loadurl = BaseActivity.uservo.fileServerUrl + loadurl;
		}
		if (!loadurl.contains("isRead")) {
			if (loadurl.contains("?")) {
				loadurl = loadurl + "&isRead=" + isRead;
			} else {
				loadurl = loadurl + "?isRead=" + isRead;
			}
		}
		return loadurl;
	}

	/**
	 * Same 19-character pattern that ChatUtil's time comparisons parse, so the current time built
	 * with it can be compared to vo.createTime.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 构建消息中心卡片消息视图
	 */
	public View getItem(final ChatDataVO vo, int type, final String isGroupChat) {
		View view = null;
		// Type "3" uses the single message_center_item layout and skips all the per-sender wiring
		// below; otherwise isMyself "1" picks the right-aligned layout.
		if (!"3".equals(isGroupChat)) {
			if ("1".equals(vo.isMyself)) {
				view = View.inflate(activity, R.layout.message_center_item_right, null);
			} else {
				view = View.inflate(activity, R.layout.message_center_item_left, null);
			}
		} else {
			view = View.inflate(activity, R.layout.message_center_item, null);
		}

		AQuery aq = new AQuery(view);
		final Map<String, Object> map = JsonUtil.json2Map(vo.message);
		WebView webView = (WebView) view.findViewById(R.id.webView);
		/**
		 * 添加webview高度控制
		 */
		int height = -1;
		// "height" is read in dp and converted to pixels, e.g. "120" becomes dip2px(120); a
		// missing or non-numeric value leaves -1, which becomes WRAP_CONTENT.
		Object oh = map.get("height");
		if (oh != null && ValidUtil.isNumeric(oh.toString())) {
			height = Integer.parseInt(oh.toString());
			height = DensityUtil.dip2px(webView.getContext(), height);
		}
		if (height < 0) {
			height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		webView.setLayoutParams(params);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// With no connection the WebView reads only from its cache, so a card loaded earlier can
		// still show.
		if (NetHelper.IsHaveInternet(webView.getContext())) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		if (map.get("cardUrl") != null) {
			String loadurl = map.get("cardUrl").toString();
			loadurl = getFullUrl(loadurl, vo.isRead);
			System.err.println("loadurl:>>" + loadurl);
			webView.loadUrl(loadurl);
			// Stores the full URL under tag key -1 so shouldOverrideUrlLoading can compare it with
			// the link that was tapped.
			webView.setTag(-1, loadurl);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent intent = new Intent(activity, WapViewProActivity.class);
					String urlCompare = view.getTag(-1).toString();
					// If the tapped URL is part of the stored full URL, the full one (with server
					// prefix and isRead) is sent to the detail page.
					if (urlCompare.contains(url)) {
						intent.putExtra("url", urlCompare);
					} else {
						intent.putExtra("url", url);
					}
					intent.putExtra("title", "详情");
					intent.putExtra("from", "service");
					intent.putExtra("isGroupChat", isGroupChat);

					activity.startActivity(intent);

					// Reloads the card from the raw cardUrl with isRead "1"; returning true stops
					// the WebView from following the link itself.
					view.loadUrl(getFullUrl(map.get("cardUrl").toString(), "1"));

					return true;
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					view.stopLoading();
					view.clearView(); // 清空之前的view
					// The error page is loaded from a later handler message rather than inside the
					// callback, after loading has been stopped and the view cleared.
					Message message = new Message();
					message.what = 1;
					message.obj = view;
					handler.sendMessage(message);
				}
			});
			TextView tvCreateTime = (TextView) view.findViewById(R.id.tv_sendtime);
			// The send-time label is set only when the card has a cardUrl.
			tvCreateTime.setText(DateUtil.getDatestr(vo.createTime));
		}
		if (!"3".equals(isGroupChat)) {
			view.setTag(vo.cmdId);
			aq.id(R.id.tv_username).text(vo.userName);
			((ChatBaseActivity) activity).setCvo(vo);
			// 设置头像图片
			String url = ((BaseActivity) activity).getUserLogoUrl(vo.userId);
			ImageViewTool.getAsyncImageBg(url, aq.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default, true, 8, false);
			aq.id(R.id.iv_userhead).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String cls = FriendsUtil.getInstance().getDetailActivity();
					// Within this branch, the activity's own isGroupChat field can still be "3";
					// in that case messages from others open the message-center settings screen
					// instead of the friend detail activity.
					if ("3".equals(((ChatBaseActivity) activity).isGroupChat) && "0".equals(vo.isMyself)) {
						cls = "com.do1.minaim.activity.messagecenter.MessageCenterSettingActivity";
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
				public boolean onLongClick(View arg0) {
					// 添加新建心语列表
					((ChatBaseActivity) activity).addHeartForSelectPersion(vo.userName, vo.userId);
					return true;
				}
			});
			// isSendOK "9" shows the failure icon and sets tag 1, which is what lets the resend
			// listener below react.
			if ("9".equals(vo.isSendOK)) {
				aq.id(R.id.loadImage).background(R.drawable.send_fail);
				aq.id(R.id.loadImage).tag(1);
				aq.id(R.id.loadImage).visible();
			} else if ("1".equals(vo.isSendOK)) {
				if (type == 0) {
					ImageView image = aq.id(R.id.loadImage).getImageView();
					AnimationDrawable animationD;
					String newTime = sdf.format(new Date());
					// For type 0, a message still marked as sending that is 30 seconds or more old
					// (or from an earlier date) is marked failed in the database and gets the
					// failure icon; otherwise the sending animation plays.
					if (ChatUtil.moreThanSecond(vo.createTime ,newTime , 30)) {
						Constants.dbManager.msgSendFailed(vo.cmdId);
						aq.id(R.id.loadImage).background(R.drawable.send_fail);
						aq.id(R.id.loadImage).tag(1);
					} else {
						animationD = (AnimationDrawable) image.getBackground();
						if (animationD != null) {
							if (!animationD.isRunning()) {
								animationD.start();
							}
						}
					}
					aq.id(R.id.loadImage).visible();
				} else {
					ImageView image = aq.id(R.id.loadImage).getImageView();
					AnimationDrawable animationD2 = (AnimationDrawable) image.getBackground();
					if (animationD2 != null) {
						if (!animationD2.isRunning()) {
							animationD2.start();
						}
					}
					image.setVisibility(View.VISIBLE);
				}

			}
			final View view1 = view;
			aq.id(R.id.loadImage).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View loadv) {
					// The tag is compared as a string, so an Integer 1 tag matches; any other tag
					// makes the click do nothing.
					if ("1".equals(loadv.getTag() + "")) {
						Log.e("===============消息中心重发==============");
						String str = "确定重发该消息吗？";
						final Dialog2Horbtn hor = new Dialog2Horbtn(activity, R.style.dialog, str);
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
		}
		return view;
	}

	/**
	 * 动态显示消息中心详情Activity
	 * 
	 * @param map
	 * @param vo
	 */
	private void showDetail(Map<String, Object> map, ChatDataVO vo) {
		// Opens the message-center detail page for this message; the map must contain both
		// "detailUrl" and "orignalUrl", or toString throws on null.
		Intent intent = new Intent();
		intent.setClass(activity, MessageCenterDetailsActivity.class);
		intent.putExtra("createTime", vo.createTime);
		intent.putExtra("userId", vo.userId);
		intent.putExtra("cmdId", vo.cmdId);
		intent.putExtra("url", map.get("detailUrl").toString());
		intent.putExtra("orignalUrl", map.get("orignalUrl").toString());
		activity.startActivity(intent);
	}

	/**
	 * Closes the dialog first, then does nothing but show a toast if there is no connection.
	 * Otherwise it reloads the message by cmdId, and that row must exist. It sends the message
	 * again as a card, deletes the old row and clears the activity's copy state. Finally it
	 * removes the row view and decrements start so the activity's count matches the layout.
	 */
	public void sendReturn(Dialog2Horbtn hor, View v, ChatDataVO vo) {
		if (hor != null && hor.isShowing()) {
			hor.dismiss();
		}
		if (!Constants.sessionManager.isConnectForNotifire()) {
			ToastUtil.showShortMsg(activity, "网络连接失败");
		} else {
			ChatDataVO cdvo = Constants.dbManager.findChatByCmdIdOrMsgId(vo.cmdId);
			((ChatBaseActivity) activity).sendChatReturn(MessageType.TYPE_CARD, cdvo.message, "");
			Constants.dbManager.delChatItem(vo.cmdId);

			((ChatBaseActivity) activity).copyMsg = "";
			((ChatBaseActivity) activity).msgtype = "";
			((ChatBaseActivity) activity).layout_2.removeView(v);
			((ChatBaseActivity) activity).start--;
		}
	}
}
