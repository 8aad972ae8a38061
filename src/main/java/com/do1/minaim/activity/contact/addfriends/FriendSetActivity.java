/*
 * Shows a settings screen for one contact, where the user can toggle the star mark, toggle the
 * blacklist or delete the friend. onCreate builds the header and calls initItems, which reads
 * state from the inherited dataMap and userMap and hides the rows that do not apply. onClick sends
 * each click to the inherited method for that view, and response later handles each reply by its
 * command type, updating the flags, dataMap and icons. A successful delete returns a result to the
 * caller and closes the screen.
 */
package com.do1.minaim.activity.contact.addfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.do1.common.util.AssertUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.ReceiviType;

/**
 * 好友资料设置
 * 
 */
public class FriendSetActivity extends FriendsBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_set);

		context = this;
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "资料设置", 0, "", null, null);

		initItems();
	}

	void initItems() {
		ListenerHelper.bindOnCLickListener(this, this, R.id.addToMobile, R.id.starIcon, R.id.blackIcon, R.id.delFriend);

		// isStar is taken only when the value is stored as a Boolean; any other type, such as a
		// string, leaves it false.
		if (!AssertUtil.isEmpty(dataMap.get("isStar")) && dataMap.get("isStar") instanceof Boolean) {
			isStar = (Boolean) dataMap.get("isStar");
		} else
			isStar = false;
		// isBlack is true only when the relation's text is exactly "3".
		isBlack = "3".equals("" + dataMap.get("rosterMeToUser")) ? true : false;
		
		setStarIcon();
		setBlackIcon();
		// The relation must be stored as numeric text; a missing value becomes the text "null" and
		// parseInt throws. The delete, star and black rows stay visible only for relation 2, 3 or
		// 6 when the userMap status is "1".
		int rosterMeToUser = Integer.parseInt(""+dataMap.get("rosterMeToUser"));
		if(rosterMeToUser == 2 || rosterMeToUser == 3 || rosterMeToUser == 6){
			if("1".equals(userMap.optString("status"))){ //出于可用状态
				aq.id(R.id.delFriend).visible();
			}else{
				aq.id(R.id.delFriend).gone();
				aq.id(R.id.lv_star).gone();
				aq.id(R.id.lv_black).gone();
			}
			
		}else{
			aq.id(R.id.delFriend).gone();
			aq.id(R.id.lv_star).gone();
			aq.id(R.id.lv_black).gone();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.addToMobile) {
			// Nothing happens while userId is null.
			if (null != userId) {
				addMethod();
			}
		} else if (v.getId() == R.id.starIcon) {
			aq.id(R.id.progressLayout).visible();
			requestStar();
		} else if (v.getId() == R.id.blackIcon) {
			aq.id(R.id.progressLayout).visible();
			requestBlack();
		} else if (v.getId() == R.id.delFriend) {
			delFriend();
		}
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if (ReceiviType.STAR_ROSTER_EDIT.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				// The message is chosen before isStar is flipped, so it describes the change just
				// made: if isStar was true, the mark was removed.
				ToastUtil.showShortMsg(this, isStar ? "取消星标联系人成功" : "星标联系人标记成功");
				aq.id(R.id.progressLayout).gone();
				StaticUtil.isNeedRefleshContact = true;
				isStar = !isStar;

				//正好在此处更新了本地数据库
				Constants.dbManager.updatePersonStar(userId, isStar? "1" : "0");
				setStarIcon();
			} else {
				aq.id(R.id.progressLayout).gone();
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		} else if (ReceiviType.PULL_ROSTER_BLACK.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				// Keeps dataMap in step with the new state, using the "3" that initItems reads as
				// blacklisted; an unblack stores "6".
				dataMap.put("rosterMeToUser", "3");
				aq.id(R.id.progressLayout).gone();
				isBlack = true;
				setBlackIcon();
				ToastUtil.showShortMsg(this, result.getDesc());
			} else {
				aq.id(R.id.progressLayout).gone();
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		} else if (ReceiviType.PULL_ROSTER_UNBLACK.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				dataMap.put("rosterMeToUser", "6");
				// 好友已移出黑名单
				aq.id(R.id.progressLayout).gone();
				isBlack = false;
				setBlackIcon();
				ToastUtil.showShortMsg(this, result.getDesc());
			} else {
				aq.id(R.id.progressLayout).gone();
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		} else if (ReceiviType.DEL_ROSTER.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				
				StaticUtil.isNeedRefleshContact = true;
				aq.id(R.id.progressLayout).gone();
				ToastUtil.showShortMsg(this, result.getDesc());
				dataMap.put("rosterMeToUser", "5"); //刷新当前用户视图的与别人的关系

				Intent data = new Intent();
				// A nodeType other than "0" also deletes the local contact and returns code 1,
				// while "0" returns code 2. Both go back with result code 200 before the screen
				// closes.
				if(!"0".equals(""+dataMap.get("nodeType"))){   //节点类型不为0时，同时删除本地联系人
					StaticUtil.isNeedRefleshContact = true;
					Constants.dbManager.delPersonByUserId(userId);
					data.putExtra("code", 1);
				}else{
					data.putExtra("code", 2);
				}
				setResult(200, data);
				finish();
			} else {
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		}
	}
	
}
