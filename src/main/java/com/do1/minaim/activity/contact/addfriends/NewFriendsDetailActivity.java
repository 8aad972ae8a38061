/*
 * Friend detail screen that turns off initial item data filling and registers itself with the app
 * manager under its parent class's name.
 */
package com.do1.minaim.activity.contact.addfriends;

import android.os.Bundle;

import com.do1.minaim.apptool.Constants;

/**
 * 初始化时不直接填充数据的好友详细资料页面
 */
public class NewFriendsDetailActivity extends FriendsDetailActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the inherited creation runs with it already false.
        CTL_INITITEM_FILLDATA = false;
        super.onCreate(savedInstanceState);
        Constants.getAppManager().addActivity("com.do1.minaim.activity.contact.addfriends.FriendsDetailActivity", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.getAppManager().addActivity("com.do1.minaim.activity.contact.addfriends.FriendsDetailActivity", this);
    }
}
