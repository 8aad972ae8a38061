/*
 * Hosts two tabs, 我的扎堆 and 扎堆广场, and keeps mTabId as the tag of the shown tab. Clicks on the two
 * header buttons switch tabs and swap their highlighted backgrounds. onResume restores the stored
 * tab.
 */
package com.do1.minaim.activity.together;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.together.base.BaseTogether;
import com.do1.minaim.parent.util.ListenerHelper;

/**
 * 扎堆首页
 */
public class TogetherIndexActivity extends BaseTogether  {

    /**
     * This must match the tag labels given to addTab exactly, since it is passed to
     * setCurrentTabByTag and compared in setTabBg.
     */
    public String mTabId = "我的扎堆";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.together_main);
        aq = new AQuery(this);
        setupTab();
        setOpenAnimation(true);
        getTabHost().setOnTabChangedListener(this);
        initItems();
	}
	
	/**
	 * 初始化界面
	 */
	void initItems(){
		ListenerHelper.bindOnCLickListener(this, this, R.id.leftBtn, R.id.rightBtn, R.id.leftImage, R.id.rightImage);
	}
	
	private void setupTab() {
		addTab("我的扎堆", R.id.btn1, new Intent(this,MyTogetherActivity.class));
        addTab("扎堆广场", R.id.btn2, new Intent(this, TogetherSquareActivity.class));
	}

	@Override
	public void onTabChanged(String tabId) {
		// Only the tag is stored here; backgrounds are refreshed in onResume and onClick.
		mTabId = tabId;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty tag falls back to 我的扎堆 without switching the tab itself.
		if(!("").equals(mTabId)){
			getTabHost().setCurrentTabByTag(mTabId);
		}else{
			mTabId = "我的扎堆";
		}
		setTabBg();
	}


	
	public void setTabBg(){
		// Any tag other than 我的扎堆 highlights the right button.
		if("我的扎堆".equals(mTabId)){
			aq.id(R.id.leftBtn).background(R.drawable.contact_head_left_hover);
			aq.id(R.id.rightBtn).background(R.drawable.contact_head_right);
		}else{
			aq.id(R.id.leftBtn).background(R.drawable.contact_head_left);
			aq.id(R.id.rightBtn).background(R.drawable.contact_head_right_hover);
		}
	}
	
	@Override
	public void onClick(View v){
		int id = v.getId();
		if(id == R.id.leftBtn){
			mTabId = "我的扎堆";
			getTabHost().setCurrentTabByTag(mTabId);
			setTabBg();
		}else if(id == R.id.rightBtn){
			mTabId = "扎堆广场";
			getTabHost().setCurrentTabByTag(mTabId);
			setTabBg();
		}else if(id == R.id.leftImage){
			finish();
		}else if(id == R.id.rightImage){
			showRightTip();
		}
	}
	
}
