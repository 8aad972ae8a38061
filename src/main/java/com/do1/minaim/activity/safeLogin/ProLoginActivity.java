package com.do1.minaim.activity.safeLogin;

import com.do1.minaim.parent.BaseActivity;

/**
 * 极简登录：手机号+短信验证码；服务器的回复由ResultService.proLogin交给response
 */
public class ProLoginActivity extends BaseActivity {
}
