/*
 * Contact picker that MutilChatActivity opens (request 100) to add call participants; it
 * configures the shared contact-list base screen with choose layouts and the Choose broadcast
 * name. Opened with from "1", it hides the "more" and "wechat" entries and shows the confirm
 * button, which returns result code 20. The caller fills and reads MutilChat.idlist; cancel and
 * the back key clear that shared state.
 */
package com.do1.minaim.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.DoMoreActivity;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.session.BroadcastType;

public class MutilChooseContactActivity extends MutilContactBaseActivity{	
	public String getBroadcastName() {
		return BroadcastType.Choose;
	}
	public int getLeftLayout() {
		return R.layout.contact_list_item4;
	}
	public int getItemLayout() {
		return R.layout.contact_list_item3;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_choose);
		super.onCreate(savedInstanceState);
		ListenerHelper.bindOnCLickListener(this, this, R.id.sure,R.id.leftImage,R.id.leftBtn,R.id.rightBtn,R.id.rightImage,R.id.searchYun,R.id.more);
		// Defaults to "0"; MutilChatActivity passes "1".
		from = getIntent().getStringExtra("from") != null?getIntent().getStringExtra("from"):"0";
		initItems();
		ready();
	}
	
	/**
	 *  初始化完毕后准备动作
	 */
	public void ready() {
		//1.标示状态栏
		updateUI();
		//2.设置标识
		super.ready(true);
	}
	
	/**
	 * 初始化首页选项
	 */
	public void initItems(){
		if("1".equals(from)){
		//加号进入隐藏的可见性
		aq.id(R.id.more).gone();
		aq.id(R.id.wechat).gone();
		aq.id(R.id.sure).visible();
		}
		// Set before super.initItems runs; the cancel path sets it back to false.
		selectFlag = true;//必须要将此变量限制
		aq.id(R.id.rightImage).text("取消");
		super.initItems();
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://点击返回
			finish();
			break;
		case R.id.leftImage:
			onBackClick(v);
			break;
		case R.id.leftBtn:
			onLeftItemClick(v);
			break;
		case R.id.rightBtn:
			onRightItemClick(v);
			break;
		case R.id.rightImage:
			//取消选择
			MutilChat.clear();
			finish();
			// finish() does not stop this method, so the flag reset and the animation still run.
			selectFlag = false;//标记选择
			overridePendingTransition(R.anim.activity_close,R.anim.activity_pause);
			break;
		case R.id.searchYun:
			AQuery progressLayout = this.aq.id(R.id.progressLayout);
			progressLayout.visible();
			searchOnyun();
			break;
        case R.id.more://高级设置
        	Intent intent = new Intent(context,DoMoreActivity.class);
			startActivity(intent);
			break;
        case R.id.sure://确定选择
        	Intent data = new Intent();  
        	// Code 20 is the value MutilChatActivity's onActivityResult checks before copying
        	// MutilChat.idlist.
        	setResult(20, data);
			finish();
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears the shared selection before the default back handling, which closes the
			// screen without result code 20, so the caller ignores it.
			MutilChat.clear();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void resetList(){
		setLeftList();
		initList(publicList, false);
	}
}
