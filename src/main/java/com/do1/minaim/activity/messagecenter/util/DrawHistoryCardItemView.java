/*
 * Builds one list-row view for a message-center history card. getItem picks a layout from
 * isGroupChat and vo.isMyself, then parses vo.message as JSON. When the JSON has a cardUrl, that
 * page is loaded from the user's file server into the row's WebView. Releasing a touch on the
 * WebView marks the message read and passes the same map to showDetail, which opens the details
 * screen. For any isGroupChat other than "3" it also fills the sender name and avatar, and the
 * activity must then be both a BaseActivity and a ChatBaseActivity.
 */
package com.do1.minaim.activity.messagecenter.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.messagecenter.MessageCenterDetailsActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Map;

public class DrawHistoryCardItemView {
	private Handler drawHandler = new Handler();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Activity activity;

	public DrawHistoryCardItemView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * An isGroupChat of "3" selects the single layout that has no sender fields. Any other value
	 * picks the right layout when isMyself is "1" and the left one otherwise. The type argument is
	 * not read.
	 */
	public View getItem(final ChatDataVO vo, final int type, final String isGroupChat) {
		View view = null;
		if (!"3".equals(isGroupChat)) {
			if ("1".equals(vo.isMyself)) {//如果是自己发出的，则消息内容显示在右边
				view = View.inflate(activity, R.layout.message_center_item_right, null);
			} else {
				view = View.inflate(activity, R.layout.message_center_item_left, null);
			}
		} else {
			view = View.inflate(activity, R.layout.message_center_item, null);
		}
		AQuery  aq = new AQuery(view);
		 // The map is final so the touch listener can hand it to showDetail later; one parse feeds
		 // both the card URL and the detail extras.
		 final Map<String,Object> map=JsonUtil.json2Map(vo.message);
		WebView webView = (WebView) view.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//支持js脚本
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		if(map.get("cardUrl")!=null)
		{
			// For example, a cardUrl of card/7 with an isRead of 0 loads the file server URL
			// followed by card/7?isRead=0.
			String loadurl=BaseActivity.uservo.fileServerUrl+map.get("cardUrl")+"?isRead="+vo.isRead;
				
			System.out.println("loadurl:>>"+loadurl);
			webView.loadUrl(loadurl);
			//链接在本webview内打开
			webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 view.loadUrl(url);  
		             return true;  
			}});
			// Only ACTION_UP does anything, and the read flag is written before the detail screen
			// opens. Returning false leaves the event unconsumed, so the WebView still scrolls and
			// zooms.
			webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(MotionEvent.ACTION_UP == event.getAction()) {
                        //抬起时标记为已读并打开详情
                    	Constants.dbManager.updateIsReadImp(vo.targetId,vo.cmdId);
                    	showDetail(map,vo);
                    }
                    return false;
                }
                });
			((TextView) view.findViewById(R.id.tv_sendtime)).setText(DateUtil.getDatestr(vo.createTime));
			
		}
		if (!"3".equals(isGroupChat)) {
			// The tag joins userId and createTime with a comma, for example "42,1700".
			view.setTag(vo.userId + "," + vo.createTime);
			aq.id(R.id.tv_username).text(vo.userName);
			 ((ChatBaseActivity)activity).setCvo(vo);
			String headPath = ((BaseActivity) activity).getUserLogoUrl(vo.userId);
			ImageViewTool.getAsyncImageBg(headPath, aq.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default, true, 8, false);
			aq.id(R.id.iv_userhead).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityNames.ContactDetailActivity);//联系单位人员身份
					intent.putExtra("userId", vo.userId);
					intent.putExtra("personName", vo.userName);
					activity.startActivity(intent);
				}
			});
				
				
		}

		return view;
	}
	
	/**
	 * The map must hold both detailUrl and orignalUrl, because toString is called on each.
	 */
	private void showDetail(Map<String,Object> map, ChatDataVO vo) {
		Intent intent=new Intent();
		intent.setClass(activity, MessageCenterDetailsActivity.class);
		intent.putExtra("createTime", vo.createTime);
		intent.putExtra("userId", vo.userId);
		intent.putExtra("cmdId", vo.cmdId);
		intent.putExtra("url",map.get("detailUrl").toString());
		intent.putExtra("orignalUrl", map.get("orignalUrl").toString());
		activity.startActivity(intent);
	}
	

}
