package com.do1.minaim.parent;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.do1.minaim.apptool.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 底部按钮切换的Tab界面父类：每个Tab的内容为一个Activity
 */
public class BaseTabActivity extends TabActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

	/** 按钮ID对应的Tab标签 */
	private Map<Integer, String> tabButtons = new HashMap<Integer, String>();

	/** 切换时是否有动画 */
	private boolean openAnimation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.mAppManager.addActivity(this);
	}

	/** 先登记本界面，再恢复当前Tab的界面，使其成为最后的界面 */
	@Override
	protected void onResume() {
		Constants.mAppManager.addActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Constants.mAppManager.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 添加Tab
	 * @param tag Tab标签
	 * @param buttonId 切换到该Tab的按钮
	 * @param content Tab内容
	 */
	public void addTab(String tag, int buttonId, Intent content) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(content));
		tabButtons.put(buttonId, tag);
		View button = findViewById(buttonId);
		if (button != null) {
			button.setOnClickListener(this);
		}
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	/** 点击按钮切换Tab */
	@Override
	public void onClick(View v) {
		String tag = tabButtons.get(v.getId());
		if (tag == null) {
			return;
		}
		getTabHost().setCurrentTabByTag(tag);
		for (Integer id : tabButtons.keySet()) {
			View button = findViewById(id);
			if (button != null) {
				button.setSelected(id == v.getId());
			}
		}
		if (openAnimation && getTabHost().getCurrentView() != null) {
			getTabHost().getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}
	}
}
