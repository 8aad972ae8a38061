/*
 * Sends a friend request with a message to the user whose userId came in the launching intent.
 * Tapping send_request posts APPLY_ROSTER with that id and the typed text. On success response()
 * flags the friends list for refresh, sets result 2001 with needReflesh and closes the screen;
 * otherwise it only shows the server's description.
 */
package com.do1.minaim.activity.contact.addfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加好友验证界面
 *
 */
public class FriendValidActivity extends BaseActivity {

	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_valid);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "","朋友验证",0, "",null, null);
		
		// This may be null if the intent lacks the extra; it is sent unchanged as focusId.
		userId = getIntent().getStringExtra("userId");
		initItems();
	}

	void initItems() {
		// Routes send_request clicks to this activity's onClick.
		ListenerHelper.bindOnCLickListener(this, this, R.id.send_request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.send_request){
			//发送验证信息，希望加为朋友
			applyToFriend(aq.id(R.id.editText).getText().toString());
		}
	}
	
	/**
	 * 申请好友
	 * @param msg
	 */
	public void applyToFriend(String msg) {
		Map<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("focusId", userId);
		paramMap.put("userMsg", msg);
		send(ReceiviType.APPLY_ROSTER,getCmdId(),BroadcastType.FriendValid,paramMap);
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (result.isSuccess()) {
			if (ReceiviType.APPLY_ROSTER.equals(result.getCmdType())) {
				if (result.isSuccess()) {
					StaticUtil.isNeedRefleshFriends = true;
					ToastUtil.showShortMsg(this, result.getDesc());
					Intent data = new Intent();
					data.putExtra("needReflesh",true);
					// 2001 with needReflesh only reaches a caller that used
					// startActivityForResult; FriendSearchActivity starts this screen with
					// startActivity.
					setResult(2001,data);
					finish();
				} else {
					ToastUtil.showShortMsg(this, result.getDesc());
				}
			}
		} else {
			ToastUtil.showShortMsg(this, result.getDesc());
		}
	}
}
