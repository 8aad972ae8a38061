/*
 * Privacy settings screen: one row opens BlackActivity, and two switches change the allowRosterMe
 * and rosterNeedApply flags on uservo through a CONTACT_SELF_MODIFY request. A click does not
 * change local state. It only records in rid which change was sent. response applies that change
 * to uservo and the switch images after a successful reply, then resets rid to 0. A failed reply
 * shows its description as a toast and leaves uservo and rid as they were.
 */
package com.do1.minaim.activity.me.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.addfriends.BlackActivity;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私设置
 *
 */
public class PrivacyActivity extends BaseActivity {

	private Context context ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		context = this;
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "隐私", 0, "", null, null);
		initItems();
	}
	
	/**
	 * For allowRosterMe the switch reads inverted: any value other than "1" draws switch_on and
	 * shows agreeLayout, while "1" leaves both as the layout defines them.
	 */
	void initItems() {
		ListenerHelper.bindOnCLickListener(this, this, 
				R.id.blackLayout, R.id.allowRosterToMe,R.id.needAgree
				);
		
		// 允许群内临时会话
		if(!"1".equals(uservo.allowRosterMe)) {
			aq.id(R.id.agreeLayout).visible();
			aq.id(R.id.allowRosterToMe).background(R.drawable.switch_on);
		}
		
		// 加好友需要验证
		if("1".equals(uservo.rosterNeedApply)) {
			aq.id(R.id.needAgree).background(R.drawable.switch_off);
		}else{
			aq.id(R.id.needAgree).background(R.drawable.switch_on);
		}
	}
	private int rid = 0;//表示操作，1：设置“允许群内临时会话”；2：rosterNeedApply 设为 0；3：rosterNeedApply 设为 1
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.blackLayout) {			// 黑名单
			Intent intent = new Intent(context, BlackActivity.class);
			startActivity(intent);
		} else if (id == R.id.allowRosterToMe) {	      // 允许群内临时会话
			Map<String, Object> changeMap= new HashMap<String, Object>();
			changeMap.put("personId", uservo.personId);
			// Sends the opposite of the current value as an integer: "1" sends 0, and anything
			// else sends 1. uservo itself is left unchanged until the reply arrives.
			changeMap.put("allowRosterMe", "1".equals(uservo.allowRosterMe)?0:1);
			rid = 1;
			send(ReceiviType.CONTACT_SELF_MODIFY, getCmdId(), BroadcastType.Privacy, changeMap);
		} else if (id == R.id.needAgree) {		             //  加好友需要验证
			// Only exactly "0" requests 1 and sets rid to 3. Any other value, including null,
			// requests 0 and sets rid to 2.
			if("0".equals(uservo.rosterNeedApply)){
				Map<String, Object> changeMap1= new HashMap<String, Object>();
				changeMap1.put("personId", uservo.personId);
				changeMap1.put("rosterNeedApply", 1);
				rid = 3;
				send(ReceiviType.CONTACT_SELF_MODIFY, getCmdId(), BroadcastType.Privacy, changeMap1);
			}else{
				Map<String, Object> changeMap1= new HashMap<String, Object>();
				changeMap1.put("personId", uservo.personId);
				changeMap1.put("rosterNeedApply", 0);
				rid = 2;
				send(ReceiviType.CONTACT_SELF_MODIFY, getCmdId(), BroadcastType.Privacy, changeMap1);
			}
		}
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		// Matches on command type, not on requestId, so any CONTACT_SELF_MODIFY reply reaching
		// this screen is applied according to the current rid.
		if(ReceiviType.CONTACT_SELF_MODIFY.equals(result.getCmdType())) {
			if(result.isSuccess()) {
				if(rid==1){ // 允许群内临时会话
					// Flips the local value instead of reading back what was sent. "1" becomes
					// "0", which draws switch_on and shows agreeLayout; anything else becomes "1",
					// mirroring the drawing rules in initItems.
					if("1".equals(uservo.allowRosterMe)) {
						aq.id(R.id.allowRosterToMe).background(R.drawable.switch_on);
						uservo.allowRosterMe = "0";
						aq.id(R.id.agreeLayout).visible();
					}else{
						aq.id(R.id.allowRosterToMe).background(R.drawable.switch_off);
						uservo.allowRosterMe = "1";
						aq.id(R.id.agreeLayout).gone();
					}
				}else if(rid==2){
					uservo.rosterNeedApply="0";
					aq.id(R.id.needAgree).background(R.drawable.switch_on);
				}else if(rid==3){
					uservo.rosterNeedApply="1";
					aq.id(R.id.needAgree).background(R.drawable.switch_off);
				}
				// Reset only on success, so that a later reply with no pending click matches no
				// branch.
				rid = 0;
			}else{
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		}
	}
	
}
