/*
 * Places Umeng's WeChat callback handler at the wxapi.WXEntryActivity name the WeChat SDK looks
 * for.
 */
package com.do1.qiwei.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
