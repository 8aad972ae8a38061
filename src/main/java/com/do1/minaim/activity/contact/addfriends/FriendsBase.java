/*
 * Base activity for friend-profile and friend-request screens: it builds request maps keyed by the
 * target userId and sends them through send(...) or asyncPostJson, then sets the profile buttons
 * from the returned userMap and dataMap. The static userMap, dataMap and userId are shared by
 * every instance, so each instance copies them in onPause and puts them back in onResume. Bottom
 * dialogs wrap calling, texting and answering friend requests, using one agree code scheme (3
 * pass, 1 reject, 2 ignore). Local-contact methods copy the profile into the phone book, or turn
 * phone-book mobiles into suggestions that getServerSuggest either sends or short-circuits through
 * handler.
 */
package com.do1.minaim.activity.contact.addfriends;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.do1.dqdp.android.common.ContactInfo;

import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogForBottom;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.activity.invite.CallUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.SuggestVo;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsBase extends BaseActivity {

	/**
	 * Static, so another instance opened on top replaces it; holds roster values such as
	 * rosterMeToUser, rosterUserToMe and nodeType, which setMenuBtn reads.
	 */
	public static Map<String, Object> dataMap = new HashMap<String, Object>();
	public String desc, from, type;
	/**
	 * Static profile JSON read by setMenuBtn, isNotFriendNotIn and addMethod; status "1" takes the
	 * message branch in setMenuBtn, and "0" takes the invite branch in isNotFriendNotIn.
	 */
	public static JSONObject userMap = new JSONObject();
	/**
	 * Current star and blacklist states; they drive the two icons and decide which request
	 * requestStar and requestBlack send.
	 */
	public boolean isStar, isBlack;
	/**
	 * Static id of the profile being shown; every request method puts it in its parameter map, so
	 * it must be set before any of them runs.
	 */
	public static String userId;
	public String personName;
	public Context context;
	public LinearLayout addLayout;
	/**
	 * Index into datalist of the row last answered by agreeRequest; -1 until one is.
	 */
	public int rPostion = -1;
	public ButtonDialog msgDialog;
	public ButtonDialog telDialog;
	/**
	 * Rows of the request list; agreeRequest reads each row's "userId" entry.
	 */
	public List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	/**
	 * Per-instance copies of the three statics, taken in onPause and put back in onResume.
	 */
	Map<String, Object> savedDataMap;
	private JSONObject savedUserMap;
	private String savedUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Copied here because, while this screen is hidden, another instance may overwrite the
		// statics with a different user.
		savedDataMap = dataMap;
		savedUserMap = userMap;
		savedUserId = userId;
	}

	@Override
	protected void onResume() {
		// Restores only after a pause has captured a non-null userId, so the first resume keeps
		// whatever the statics already hold.
		if (savedUserId != null) {
			dataMap = savedDataMap;
			userMap = savedUserMap;
			userId = savedUserId;
		}
		super.onResume();
	}

	public void getUserInfo() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The reply is broadcast under FriendsDetail, like most roster requests here.
		paramMap.put("userId", userId);
		paramMap.put("needUserNodeType", Constants.needUserNodeType);
		send(ReceiviType.USER_INFO, getCmdId(), BroadcastType.FriendsDetail, paramMap);
	}

	public void fillData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("viewerId", uservo.userId);
		map.put("targetId", userId);
		// userId must be non-null here or equals throws; the viewer is uservo, so sourceType "2"
		// means the viewer is looking at their own profile.
		if(userId.equals(uservo.userId)){
			map.put("sourceType", "2");//1：从联系人入口  2：从我的入口
		}else{
			map.put("sourceType", "1");//1：从联系人入口  2：从我的入口
		}
		// The post is tagged with id 1.
		int httpId = 1;
		asyncPostJson(httpId, Constants.getJcjrUrl(getString(R.string.showInfo), this), map);
	}
	
	public void showTipDialog(){
		boolean isfirst = Constants.sharedProxy.getBoolean(ShareType.guidePersonInfo, true);
		String version = Constants.sharedProxy.getString(ShareType.guidePersonInfoVersion, "");
		// Runs on the very first call, when the flag still has its default true, or whenever the
		// stored version differs from getVersion(). It then stores false and the current version,
		// so a repeat call on the same version changes nothing.
		if (isfirst||!version.equals(getVersion())) {
			Constants.sharedProxy.putBoolean(ShareType.guidePersonInfo, false);
			Constants.sharedProxy.putString(ShareType.guidePersonInfoVersion, getVersion());
			Constants.sharedProxy.commit();
		}
	}

	public void applyToFriend(String content) {
		Map<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("focusId", userId);
		paramMap.put("userMsg", content);
		send(ReceiviType.APPLY_ROSTER, getCmdId(), BroadcastType.FriendsDetail, paramMap);
	}

	public void addToFriend() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("optType", 0);
		paramMap.put("focusId", userId);
		send(ReceiviType.ADD_ROSTER, getCmdId(), BroadcastType.FriendsDetail, paramMap);
	}

	public void delFriend() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("focusId", userId);
		// The reply goes to FriendsSet rather than FriendsDetail.
		send(ReceiviType.DEL_ROSTER, getCmdId(), BroadcastType.FriendsSet, paramMap);
	}

	/**
	 * type is the agree code: dealFriend passes 3 for pass verification, 1 for reject and 2 for
	 * ignore; focusMsg is always sent empty.
	 */
	public void agreeAddFriend(int type) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("applyUserId", userId);
		paramMap.put("agree", type);
		paramMap.put("focusMsg", "");
		send(ReceiviType.HANDLE_APPLY_ROSTER, getCmdId(), BroadcastType.FriendsDetail, paramMap);
	}

	/**
	 * Builds a new confirm dialog on each call; confirming dials telNo through CallUtil with
	 * context, which must be set by then.
	 */
	public void callTip(final String telNo) {
		telDialog = new ButtonDialog(this,R.style.dialog);
		telDialog.show();
		telDialog.addSubmitButton(98003, "确定拨打 " + telNo + " ?", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CallUtil.call(context, telNo, true);
				telDialog.dismiss();
			}
		});
		telDialog.addCancelButton(98004, "取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				telDialog.dismiss();
			}
		});
		telDialog.setCanceledOnTouchOutside(false);
		telDialog.setPosition(Gravity.BOTTOM);
		telDialog.setFullWidth();
	}
	/**
	 * The SMS counterpart of callTip; confirming opens an SMS to telNo with an empty body.
	 */
	public void msgTip(final String telNo) {
		
		msgDialog = null; // 每次重建，保证号码与当前点击一致
		if(null == msgDialog){
			
			msgDialog = new ButtonDialog(this,R.style.dialog);
			msgDialog.show();
			msgDialog.addSubmitButton(98001, "确定发信息给 " + telNo + " ?", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CallUtil.sendsms(context, telNo, "");
					msgDialog.dismiss();
				}
			});
			msgDialog.addCancelButton(98002, "取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
				}
			});
			msgDialog.setCanceledOnTouchOutside(false);
			msgDialog.setPosition(Gravity.BOTTOM);
			msgDialog.setFullWidth();
		}else{
			msgDialog.show();
		}

	}

	/**
	 * Answers the request from userId; each choice closes the dialog first, then sends its agree
	 * code.
	 */
	public void dealFriend() {
		final ButtonDialog dealDialog = new ButtonDialog(this,R.style.dialog);
		dealDialog.show();
		dealDialog.addSubmitButton(69002, "通过验证", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealDialog.dismiss();
				agreeAddFriend(3);
			}
		});
		dealDialog.addSubmitButton(69003, "拒绝请求", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealDialog.dismiss();
				agreeAddFriend(1);
			}
		});
		dealDialog.addSubmitButton(69004, "忽略请求", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealDialog.dismiss();
				agreeAddFriend(2);
			}
		});
		dealDialog.addCancelButton(69005, "取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealDialog.dismiss();
			}
		});
		dealDialog.setCanceledOnTouchOutside(false);
		dealDialog.setPosition(Gravity.BOTTOM);
		dealDialog.setFullWidth();
	}

	/**
	 * position must be a valid index into datalist whose row has a non-null "userId", otherwise
	 * get or toString throws. The progress layout is shown before sending, and the reply goes to
	 * the Friends broadcast.
	 */
	public void agreeRequest(int position, int type) {
		aq.id(R.id.progressLayout).visible();
		rPostion = position;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("applyUserId", datalist.get(position).get("userId").toString());
		paramMap.put("agree", type);
		paramMap.put("focusMsg", "");
		send(ReceiviType.HANDLE_APPLY_ROSTER, getCmdId(),
				BroadcastType.Friends, paramMap);
	}

	/**
	 * List-row version of dealFriend: it uses the same codes but applies them to the datalist row
	 * through agreeRequest, and only the pass choice sets StaticUtil.isNeedRefleshContact.
	 */
	public void dealFriend2List(final int position) {
		final ButtonDialog dealDialog = new ButtonDialog(this,R.style.dialog);
		dealDialog.show();
		dealDialog.addSubmitButton(69002, "通过验证", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealDialog.dismiss();
				StaticUtil.isNeedRefleshContact = true;
				agreeRequest(position, 3);
			}
		});
		dealDialog.addSubmitButton(69003, "拒绝请求", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealDialog.dismiss();
				agreeRequest(position, 1);
			}
		});
		dealDialog.addSubmitButton(69004, "忽略请求", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealDialog.dismiss();
				agreeRequest(position, 2);
			}
		});
		dealDialog.addCancelButton(69005, "取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealDialog.dismiss();
			}
		});
		dealDialog.setCanceledOnTouchOutside(false);
		dealDialog.setPosition(Gravity.BOTTOM);
		dealDialog.setFullWidth();
	}

	/**
	 * btn_send serves as both the message and the invite button: tag 1 marks message and tag 0
	 * marks invite.
	 */
	public void setMenuBtn(){
		aq.id(R.id.btn_send).visible();
		if ("1".equals(userMap.optString("status"))) {
			aq.id(R.id.btn_send).text("发消息");
			aq.id(R.id.btn_send).tag(1);
			// Both values are concatenated with "" before parseInt, so a missing key becomes
			// "null" and throws NumberFormatException; dataMap must hold both as integer text.
			int	rosterUserToMe = Integer.parseInt(dataMap.get("rosterUserToMe") + "");
			int	rosterMeToUser = Integer.parseInt(dataMap.get("rosterMeToUser") + "");
			// Codes 0, 1, 4 and 5 show btn_add_friend, while 2, 3 and 6 hide it. btn_agree is
			// hidden in every listed case, and any other code leaves the buttons as they were.
			switch (rosterMeToUser) {
			case 0:// 未申请
				aq.id(R.id.btn_agree).gone();
				aq.id(R.id.btn_add_friend).visible();
				aq.id(R.id.btn_send).visible();
				break;
			case 1:// 被拒绝
				aq.id(R.id.btn_agree).gone();
				aq.id(R.id.btn_add_friend).visible();
				aq.id(R.id.btn_send).visible();
				break;
			case 2:// 申请中
				aq.id(R.id.btn_agree).gone();
				aq.id(R.id.btn_add_friend).gone();
				aq.id(R.id.btn_send).visible();
				break;
			case 3:// 已是通讯录好友
				aq.id(R.id.btn_agree).gone();
				aq.id(R.id.btn_add_friend).gone();
				aq.id(R.id.btn_send).visible();
				break;
			case 4:// 已删除好友
				aq.id(R.id.btn_agree).gone();
				aq.id(R.id.btn_add_friend).visible();
				aq.id(R.id.btn_send).visible();
				break;
			case 5:// 被删除进入申请中状态
				aq.id(R.id.btn_agree).gone();
				aq.id(R.id.btn_add_friend).visible();
				aq.id(R.id.btn_send).visible();
				break;
			case 6:// 忽略请求
				aq.id(R.id.btn_agree).gone();
				aq.id(R.id.btn_add_friend).gone();
				aq.id(R.id.btn_send).visible();
				break;
			default:
				break;
			}
			// Applied after the switch: when rosterUserToMe is 1, btn_agree is the only one of the
			// three left showing. Example: rosterMeToUser 0 with rosterUserToMe 1 first shows add,
			// then hides add and send and shows agree.
			if (rosterUserToMe == 1) {// 同意对方加好友
				aq.id(R.id.btn_add_friend).gone();
				aq.id(R.id.btn_agree).visible();
				aq.id(R.id.btn_send).gone();
			}
			// All five conditions must hold: nodeType is not "0", the code is not 2, 3 or 6, from
			// is not "0", and the profile is not one's own. The restricted view then replaces the
			// buttons set above.
			if (!"0".equals(dataMap.get("nodeType") + "")
					&& !(rosterMeToUser == 2)
					&& !(rosterMeToUser == 3)
					&& !(rosterMeToUser == 6)
					&& !"0".equals(from)
					&& !userId.equals(uservo.userId)) {// 外部人员不显示
				// 非好友且外部员工的提示
				isNotFriendNotIn();
			}
		} else {
			// 邀请Ta使用
			aq.id(R.id.btn_send)
					.text("邀请Ta使用" + Constants.appName);
			aq.id(R.id.btn_send).tag(0);
			// In the invite branch, the restricted view depends only on the viewer's own
			// internalNode flag, not on roster codes.
			if (!uservo.internalNode) {// 外部人员不显示
				isNotFriendNotIn();
			}
		}
	}
	/**
	 * Hides the detail rows and leaves only btn_add_friend. When status is "0", add is hidden
	 * instead and btn_send is shown again as the invite button with tag 0.
	 */
	public void isNotFriendNotIn(){
		aq.id(R.id.tv_request_desc).visible();
		aq.id(R.id.tv_request_desc).text("你和" + personName
				+ "还不是好友，不能查看TA的信息");
		aq.id(R.id.row1).gone();
		aq.id(R.id.row2).gone();
		aq.id(R.id.rightImage).gone();
		aq.id(R.id.btn_agree).gone();
		aq.id(R.id.btn_send).gone();
		aq.id(R.id.btn_add_friend).visible();
		if ("0".equals(userMap.optString("status"))) {// 禁用用户
			aq.id(R.id.btn_send).visible();
			aq.id(R.id.tv_request_desc).text("对方尚未启用企微");
			aq.id(R.id.btn_send).text("邀请Ta使用" + Constants.appName);
			aq.id(R.id.btn_send).tag(0);
			aq.id(R.id.btn_add_friend).gone();
			aq.id(R.id.rightImage).gone();
		}
	}
	/**
	 * 添加到本地通讯录dialog
	 */
	public void addToLocal() {
		
		// Bottom dialog built on dialog_clear; its confirm button is relabelled for adding to
		// local contacts. Both buttons call hide() rather than dismiss().
		final DialogForBottom dialog = new DialogForBottom(this,R.style.dialog);
		dialog.setContentView(R.layout.dialog_clear);
		Button addToLocal = (Button) dialog.findViewById(R.id.sure);
		addToLocal.setText("添加到本地通讯录");
		addToLocal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addMethod();
				dialog.hide();
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.cancle);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.hide();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		// Width is set to the default display's width after show(), so the dialog spans the
		// screen.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值  
		p.width = d.getWidth(); //宽度设置为屏幕宽度  
		dialog.getWindow().setAttributes(p);
	}

	public void addMethod() {
		// optString returns "" for a missing key, so absent fields become empty strings instead of
		// throwing; exactly one email entry and one phone entry are always added.
		ContactInfo info = new ContactInfo(userMap.optString("personName"));

		info.setDeptName(userMap.optString("deptName"));
		ContactInfo.EmailInfo email = new ContactInfo.EmailInfo();
		email.email = userMap.optString("email");
		info.getEmail().add(email);
		ContactInfo.PhoneInfo phone = new ContactInfo.PhoneInfo();
		phone.number = userMap.optString("mobile");
		info.getPhoneList().add(phone);
		info.setPosition(userMap.optString("position"));
		info.setShortMobile(userMap.optString("shortMobile"));

		// 添加
		boolean bRet = contactUtil.updateAndAddContact(info);

		if (bRet) {
			ToastUtil.showShortMsg(context, "添加到本地通讯录成功");

		} else {
			ToastUtil.showShortMsg(context, "添加到本地通讯录失败");

		}
	}
	/**
	 * The tag stores isStar on the view as 1 or 0.
	 */
	public void setStarIcon(){
		aq.id(R.id.starIcon).background(isStar?R.drawable.switch_on:R.drawable.switch_off);
		aq.id(R.id.starIcon).tag(isStar?1:0);
	}
	/**
	 * Same pattern as setStarIcon, driven by isBlack.
	 */
	public void setBlackIcon(){
		aq.id(R.id.blackIcon).background(isBlack?R.drawable.switch_on:R.drawable.switch_off);
		aq.id(R.id.blackIcon).tag(isBlack?1:0);
	}
	public void handleMsg(Message msg) {
		
	}
	/**
	 * Asks for the opposite of the current state: add is true when not yet starred and false to
	 * unstar. rosterId is a one-element JSON array holding userId, and this local dataMap hides
	 * the static field.
	 */
	public void requestStar(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		JSONArray array = new JSONArray();
		array.put(userId);
		dataMap.put("rosterId", array);
		dataMap.put("add", !isStar);
		send(ReceiviType.STAR_ROSTER_EDIT, BaseActivity.getCmdId() ,BroadcastType.FriendsSet,dataMap);
	}
	/**
	 * Sends unblack when isBlack is true and black otherwise; isBlack itself is not changed here.
	 */
	public void requestBlack(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("blackId", userId);
		send(isBlack?ReceiviType.PULL_ROSTER_UNBLACK:ReceiviType.PULL_ROSTER_BLACK, BaseActivity.getCmdId() ,BroadcastType.FriendsSet,dataMap);
	}
	/**
	 * Walks every phone number of every local contact. Each number that passes ValidUtil.isMoble
	 * is stored as a suggestion with status "0", and only numbers that addSuggest accepts go into
	 * the result. Example: one contact with two valid mobiles, where addSuggest accepts one, gives
	 * a one-element array.
	 */
	public JSONArray importToApp(){
		JSONArray jsonArray = new JSONArray();
		List<ContactInfo> contacts = contactUtil.queryContactAll();
		for (int i = 0; i < contacts.size(); i++) {
			List<ContactInfo.PhoneInfo> phonelist = contacts.get(i).getPhoneList();
			for (int j = 0; j < phonelist.size(); j++) {
				String mobile = phonelist.get(j).number;
				if (ValidUtil.isMoble(mobile)) {
					SuggestVo vo = new SuggestVo();
					vo.mobile = mobile;
					vo.status = "0";
					boolean isAdd = Constants.dbManager.getChild1().addSuggest(vo);
					if (isAdd) {
						jsonArray.put(mobile);
					}
				}
			}

		}
		return jsonArray;
	}
	public void getServerSuggest(JSONArray jsonArray){
		// Null or empty input skips the server and posts message 0 to handler, which passes it to
		// handleMsg.
		if (jsonArray==null||jsonArray.length()==0) {
			handler.sendEmptyMessage(0);
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobiles", jsonArray);
			send(ReceiviType.RECOMMEND_ROSTER, getCmdId(), BroadcastType.Friends, map);
		}
	}
	/**
	 * Passes every message to handleMsg, which is empty here, so messages have no effect unless a
	 * subclass overrides it.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			FriendsBase.this.handleMsg(msg);
		}
	};
}
