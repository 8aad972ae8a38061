/*
 * Hosts four tabs and keeps the selected tab's tag in a static field, so onResume can reselect it.
 * The activity to load for the third tab depends on Constants.appType. In onCreate, an optional
 * "tabId" extra picks the starting tab, and a pending link saved in Constants.openUrlMap is opened
 * in WapViewProActivity and then cleared.
 */
package com.do1.minaim.activity;

import android.content.Intent;
import android.os.Bundle;

import com.do1.minaim.R;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseTabActivity;

public class MainActivity extends BaseTabActivity {
	
	/**
	 * Read once when the class initialises, so the appName change in onCreate does not rename this
	 * tab; it only affects later reads, such as the page title below.
	 */
	public static String TAB1_NAME = Constants.appName;
	public static String TAB2_NAME = "通讯录";
	public static String TAB3_NAME = "发现";
	public static String TAB4_NAME = "我";
	//当前选中tabid
	public static  String mTabId=TAB1_NAME;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        if("4".equals(Constants.appType)){
        	Constants.appName="示例警务";
        }
        setupTab();
        getTabHost().setOnTabChangedListener(this);
        // A "tabId" extra overrides the stored tab; without one, the first tab is used.
        mTabId=getIntent().getStringExtra("tabId")!=null?getIntent().getStringExtra("tabId"):TAB1_NAME;
        if("0".equals(Constants.appType))
        	findViewById(R.id.tab1).setBackgroundResource(R.drawable.btn_bottom1_siliao);
		// This map is filled by MinaimOpenActivity when a link arrives before login; its "url"
		// entry must be present, or toString fails.
		if(Constants.openUrlMap!=null && Constants.openUrlMap.size()>0) {
			Intent intent = new Intent(this, WapViewProActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("url", Constants.openUrlMap.get("url").toString());
			intent.putExtra("title", Constants.appName);
			startActivity(intent);
			// Clearing the map makes the link open only once.
			Constants.openUrlMap.clear();
		}
    }
    
    private void setupTab(){
		// appType "2" loads IndexWapViewActivity in the third tab instead of the find page.
		if("2".equals(Constants.appType)){
			this.addTab(TAB1_NAME, R.id.tab1, new Intent(ActivityNames.IndexActivity));
			this.addTab(TAB2_NAME, R.id.tab2, new Intent(ActivityNames.ContactActivity));
			this.addTab(TAB3_NAME, R.id.tab3, new Intent(this, IndexWapViewActivity.class));
			this.addTab(TAB4_NAME, R.id.tab4, new Intent(ActivityNames.PersonalMain));
		}else{
			this.addTab(TAB1_NAME, R.id.tab1, new Intent(ActivityNames.IndexActivity));
			this.addTab(TAB2_NAME, R.id.tab2, new Intent(ActivityNames.ContactActivity));
			this.addTab(TAB3_NAME, R.id.tab3, new Intent(ActivityNames.AppFindActivity));
			this.addTab(TAB4_NAME, R.id.tab4, new Intent(ActivityNames.PersonalMain));
		}
    }

    @Override
	public void onTabChanged(String tabId) {
		// Tab tags are the TAB names, so mTabId always holds one of them after a switch.
		mTabId=tabId;
	}
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// An empty tag resets to the first tab without switching to it now.
    	if(!"".equals(mTabId))
    		this.getTabHost().setCurrentTabByTag(mTabId);
    	else
    		mTabId=TAB1_NAME;
    }
}
