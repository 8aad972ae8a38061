/*
 * Sets up a social share panel limited to WeChat, WeChat Moments and email, in that order. The
 * constructor gets a share controller and fills in the content for each platform, and
 * openShareDialog shows the panel. The context must be an Activity, because both the configuration
 * and openShareDialog cast it to one.
 */
package com.do1.minaim.parent.util;

import android.app.Activity;
import android.content.Context;

import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;

/**个人各模块分享到互联网工具类*/
public class UmengShareUtil {
	/**
	 * Key under which UMServiceFactory returns the share controller.
	 */
	final String DESCRIPTOR = "com.umeng.share";
	private UMSocialService mController;// 友盟分享控制器
	Context context;
	public UmengShareUtil(Context context,String title,String shareContext,String webUrl,String shareImgUrl) {
		// The controller must exist before configSso runs, because configSso sets up its platforms
		// and media.
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR,RequestType.SOCIAL);
		configSso(context, title, shareContext, webUrl, shareImgUrl);
		this.context = context;
	}
	public void openShareDialog(){
		mController.openShare((Activity)context, false);
	}
	/**配置分享内容*/
	@SuppressWarnings("deprecation")
	private void configSso(Context context,String title,String shareContext,String webUrl,String shareImagUrl) {
		// 支持微信
		mController.getConfig().supportWXPlatform((Activity) context,Constants.WXUMENG_SHARE_KEY, webUrl);
		// 支持微信朋友圈
		mController.getConfig().supportWXCirclePlatform((Activity) context,Constants.WXUMENG_SHARE_KEY, webUrl);
		// Removes every other platform, so only the three ordered below appear, in a fixed order.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.GENERIC,
				SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.INSTAGRAM, SHARE_MEDIA.LAIWANG,
				SHARE_MEDIA.LAIWANG_DYNAMIC, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, 
				SHARE_MEDIA.TWITTER,SHARE_MEDIA.YIXIN,SHARE_MEDIA.YIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.SMS);//不要的删除，这样对应三个ICON顺序就固定了。
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.EMAIL);
		String addContent = "";
		// When appType is "3", the sender name is prefixed with 校友 in both the WeChat text and the
		// title.
		if(Constants.appType.equals("3")){
			addContent = "校友";
		}
		String content = addContent+BaseActivity.uservo.personName+"向您分享一个"+shareContext;
		String weixinTitle = addContent+BaseActivity.uservo.personName+"分享";
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(weixinTitle);
		weixinContent.setTargetUrl(webUrl);
		weixinContent.setAppWebSite(webUrl);

		// A null or empty image URL falls back to the app launcher icon; the same rule is repeated
		// for Moments below.
		if(shareImagUrl != null && !"".equals(shareImagUrl)){
			weixinContent.setShareImage(new UMImage(context, shareImagUrl));
		}else{
			weixinContent.setShareImage(new UMImage(context, R.drawable.ic_launcher));
		}

		mController.setShareMedia(weixinContent);


		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		// Moments uses the raw share text as both body and title, without the sender-name wrapping
		// used for WeChat.
		circleMedia.setShareContent(shareContext);
		circleMedia.setTitle(shareContext);
		circleMedia.setTargetUrl(webUrl);
		circleMedia.setAppWebSite(webUrl);

		if(shareImagUrl != null && !"".equals(shareImagUrl)){
			circleMedia.setShareImage(new UMImage(context, shareImagUrl));
		}else{
			circleMedia.setShareImage(new UMImage(context, R.drawable.ic_launcher));
		}

		mController.setShareMedia(circleMedia);

		//邮箱分享配置
		MailShareContent mail = new MailShareContent();
		mail.setTitle(title);
		// Email has no link field here, so the URL is appended to the body after a space.
		mail.setShareContent(shareContext+" "+webUrl);
		mController.setShareMedia(mail);

		// 关闭新浪SSO
		mController.getConfig().closeSinaSSo();
	} 
}
