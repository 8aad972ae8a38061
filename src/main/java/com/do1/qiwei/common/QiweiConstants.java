/*
 * Fills the base class's configuration fields with this app's values, such as its type, name, ids,
 * share key, guide captions, guide images and menu switches, then runs the base start-up.
 */
package com.do1.qiwei.common;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.session.SessionManager;
import com.do1.qiwei.R;

/**
 * 用于配置一些信息
 * 
 */
public class QiweiConstants extends Constants {

	@Override
	public void onCreate(){
		
		appType="1";
		
		serverLocation=0;
		
		// The session manager keeps its own app id, set apart from the appId field below.
		SessionManager.appId="qiwei";
		
		appName=getResources().getString(R.string.app_name);//app中文名
		appId="do1.qiwei.enterprise";//app标识
		
		needUserNodeType=true;//区分机构节点和用户节点
		
		showNodeContact=true;//显示节点下通迅录
		
		WXUMENG_SHARE_KEY="WX_SHARE_APP_ID";//微信分享配置
		
		 // 企微遇见页面简介
	    LOGIN_INDEX_RESUMES=new String[]{
	    		"企微，企业级微信平台",
	    		"消息短信随便发，文字、图片、声音，内容形式任您定",
	    		"云端企业通讯录，云端更新，手机端自动更新，永远最新",
	    		"服务号功能扩展体系，无限满足您的业务需求",
	    		"扎堆，属于企业自己的移动互联社区"
	    	};
	    
	    //联系人详情的信息展示方式
	    FRIEND_DETAIL_TYPE=1;
	    
	    //遇见页面的引导图片
	    LOGIN_INDEX_PHOTOS=new int[]{
	    		R.drawable.teach1,
	    		R.drawable.teach2,
	    		R.drawable.teach3,
	    		R.drawable.teach4,
	    		R.drawable.teach5
	    };
	    
	    //显示任务功能入口
	    HAVE_TASK_MENU=true;
	    
		// Runs after all the assignments, so anything the base onCreate reads from these fields
		// sees this app's values.
		super.onCreate();
	}

}
