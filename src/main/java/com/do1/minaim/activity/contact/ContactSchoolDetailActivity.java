/*
 * Shows one contact's detail screen. onCreate sends a USER_INFO request for the userId extra.
 * response stores the returned "user", "ext" and "isStar" values in fields, then posts message 0
 * to handler, which runs updateUI to fill the views. onClick and the dialog listeners handle the
 * more-menu (star toggle, import into the device address book), chat or SMS invite, call
 * confirmation, the enlarged photo and a web page for the unit. A star request sends the opposite
 * of isStar as "add", and only a successful STAR_ROSTER_EDIT response flips isStar, so isStar
 * tracks the server's last confirmed state.
 */
package com.do1.minaim.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.do1.dqdp.android.common.ContactInfo;
import cn.com.do1.dqdp.android.common.ContactUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogForBottom;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.activity.invite.CallUtil;
import com.do1.minaim.activity.me.personal.Level;
import com.do1.minaim.activity.me.personal.PersonalPhotoActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.server.NetHelper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSchoolDetailActivity extends BaseActivity {

	ContactUtil contactUtil;
	
	/**
	 * These ids are given to the more-menu dialog buttons and are also matched in onClick; the
	 * button listeners do the actual work.
	 */
	private static final int ID_CAMEAL = 999001;

	private static final int ID_LOCAL = 999002;

	private static final int ID_CANCEL = 999003;

	String infoSecuLevel;
	
	private String userId;

	ToastUtil toastUtil = new ToastUtil();

	/**
	 * Starts as empty JSON objects, so updateUI and the click handlers read "" from optString
	 * before response replaces them.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	private JSONObject userMap = new JSONObject();
	
	private JSONObject extMap = new JSONObject();

	private Boolean isStar = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_schools_detail);
		aq = new AQuery(this);
		contactUtil=new ContactUtil(this);
		// A missing extra becomes "", so the equals check in updateUI and the request parameter
		// never see null.
		userId = getIntent().getStringExtra("userId") == null ? "" : getIntent().getStringExtra("userId");
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "联系人详情", R.drawable.message_btn_more, "", null, this);
		initBtn();

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		// The reply arrives in response() and is matched there by its command type.
		send(ReceiviType.USER_INFO, BaseActivity.getCmdId(), BroadcastType.SchoolDetail, paramMap);
	}

	public void updateUI() {
		// When the contact is the signed-in user (uservo.userId), the more button, call button,
		// web button and send area are hidden.
		if (userId.equals(uservo.userId)) {
			aq.id(R.id.rightImage).gone();
			aq.id(R.id.id_btn_callMobile).gone();
			aq.id(R.id.id_btn_web).gone();
			aq.id(R.id.sendLayout).gone();
		}
				
		if (dataMap != null) {
			aq.id(R.id.id_name).text(userMap.optString("personName"));
			aq.id(R.id.id_position).text(userMap.optString("position"));
			aq.id(R.id.id_person_date).text(userMap.optString("deptName"));
			aq.id(R.id.tv_mobile).text(userMap.optString("mobile"));
			aq.id(R.id.id_position).text(userMap.optString("position"));
			// Relies on initBtn having already set starLayout, which onCreate does before any
			// response can arrive.
			Level.getInstance().setLevel(starLayout, userMap.optString("point"));
			aq.id(R.id.tv_area).text(extMap.optString("areaDesc"));
			aq.id(R.id.tv_unit).text(extMap.optString("companyDesc"));
			// opt returns null for an absent key, so the call button is shown only when a mobile
			// value exists and is not empty.
			if(userMap.opt("mobile")!=null && !"".equals(userMap.opt("mobile").toString())){
				aq.id(R.id.id_btn_callMobile).visible();
			}

			// Prefixing "" turns a missing status into "null", which falls to the invite branch.
			// The tag set here is what onClick later reads: 1 opens a chat and 0 sends an SMS
			// invite.
			if ("1".equals("" + userMap.opt("status"))) {
				aq.id(R.id.textView13).text("发消息");
				aq.id(R.id.id_btn_send_eim).tag(1);
			} else {
				aq.id(R.id.imageView5).gone();
				aq.id(R.id.textView13).text("邀请Ta使用" +Constants.appName);
				aq.id(R.id.id_btn_send_eim).tag(0);
			}

			boolean isWifiNet = NetHelper.isWifiNet(this);
			// Loads the avatar asynchronously over a default drawable; the numeric argument
			// differs between Wi-Fi and other networks.
			ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId), aq.id(R.id.imageView2).getImageView(), R.drawable.logo_card_default, true, isWifiNet ? -99 : 0, false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.rightImage) {
			showLogoTip();
		} else if (id == ID_CAMEAL) {
			if (userId != null) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				JSONArray ja = new JSONArray();
				ja.put(userId);
				paramMap.put("rosterId", ja);

				if (Constants.sessionManager.isConnect()) {
					// While connected, the local star flag is flipped at once. The "add" flag is
					// the inverse of isStar, so isStar true sends add=false.
					if ("1".equals(Constants.dbManager.queryPersonStar(userId))) {
						Constants.dbManager.updatePersonStar(userId, "0");
					} else {
						Constants.dbManager.updatePersonStar(userId, "1");
					}
				}
				paramMap.put("add", isStar ? false : true);
				send(ReceiviType.STAR_ROSTER_EDIT, BaseActivity.getCmdId(), BroadcastType.userInfo, paramMap);
			}
		} else if (id == ID_LOCAL) {
			addToLocal();
		} else if (id == R.id.id_btn_send_eim) {// 发消息
			if (userId != null) {
				// The tag is compared as text. Before updateUI has run the tag is null, "null"
				// matches neither branch, and the click does nothing.
				if ("1".equals("" + v.getTag())) {
					if (!ValidUtil.isNullOrEmpty(userId)) {
						Intent intent = new Intent(ActivityNames.Chat2Activity);
						intent.putExtra("chatId", createChatId(userId));
						intent.putExtra("targetId", userId);
						intent.putExtra("name", userMap.optString("personName"));
						intent.putExtra("isGroupChat", "0");
						// A missing mobile is sent as the string "null" because of the "" prefix.
						intent.putExtra("mobile",""+ userMap.opt("mobile"));
						startActivity(intent);
					}
				} else if ("0".equals("" + v.getTag())) {
					CallUtil.sendsms(this, "" + userMap.opt("mobile"),getSmsMessage());
				}
			}
		} else if (id == R.id.mobileLayout) {
			if (userMap != null) {
				callTip("" + userMap.opt("mobile"));
			}
		} else if (id == R.id.imageView2) {
			String imgPath = getUserBigLogoUrl(userId);
			// Takes the last path segment as the cache file name, e.g. ".../logo/42.jpg" gives
			// "42.jpg". The full photo opens only once that file is cached, so an earlier tap does
			// nothing.
			String imageName = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length());
			String imagePath = ImageViewTool.imageCachePath;
			File f = new File(imagePath + imageName);
			if (f.exists()) {
				Intent intent = new Intent(v.getContext(), PersonalPhotoActivity.class);
				intent.putExtra("logoUrl", getUserBigLogoUrl(userId));
				startActivity(intent);
			}
		} else if (id == R.id.unitLayout) {
			// Builds the unit page address by formatting the user_company_address string resource
			// with userId, then passing it through Constants.getXyhUrl.
			String url = Constants.getXyhUrl(this.getString(R.string.user_company_address, userId),v.getContext());
			Intent intent = new Intent(this, WapViewProActivity.class);
			intent.putExtra("title", "单位");
			intent.putExtra("url", url);
			startActivity(intent);
		}

	}

	private LinearLayout starLayout;

	public void initBtn() {
		starLayout = (LinearLayout) findViewById(R.id.work_position);
		ListenerHelper.bindOnCLickListener(this, this, R.id.unitLayout,R.id.mobileLayout, R.id.imageView2, R.id.id_btn_send_eim);
	}

	ButtonDialog msgDialog;

	ButtonDialog telDialog;

	/**
	 * Shows a bottom confirm sheet that cannot be closed by touching outside. Confirming calls
	 * CallUtil.call with the telNo captured by the listener.
	 */
	public void callTip(final String telNo) {
		telDialog = null; // 每次重建，保证号码与当前点击一致
		if (telDialog == null) {
			telDialog = new ButtonDialog(this, R.style.dialog);
			telDialog.show();
			telDialog.addSubmitButton(98003, String.format("确定拨打 %s ?", telNo), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CallUtil.call(ContactSchoolDetailActivity.this, telNo, true);
				}
			});
			telDialog.addCancelButton(98004, "取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					telDialog.dismiss();
				}
			});
			telDialog.setCanceledOnTouchOutside(false);
			telDialog.setPosition(Gravity.BOTTOM);
			telDialog.setFullWidth();
		} else {
			telDialog.show();
		}
	}

	@Override
	public void response(int requestId, ResultObject ro) {
		// Replies are told apart by command type; any failure only shows the server's description
		// as a toast.
		if (ReceiviType.USER_INFO.equals(ro.getCmdType())) {
			if (ro.isSuccess()) {
				dataMap = ro.getDataMap();
				userMap = (JSONObject) dataMap.get("user");
				extMap=(JSONObject)dataMap.get("ext");
				isStar = (Boolean) dataMap.get("isStar");
				// Hands the UI update to handler, which was created with the activity on its
				// thread.
				handler.sendEmptyMessage(0);
			} else {
				ToastUtil.showShortMsg(this, ro.getDesc());
			}
		} else if (ReceiviType.STAR_ROSTER_EDIT.equals(ro.getCmdType())) {
			if (ro.isSuccess()) {
				StaticUtil.isNeedRefleshContact = true;
				// Flips only after the server confirms, then stores the new value locally. For
				// example, false becomes true and "1" is written.
				isStar = isStar ? false : true;
				Constants.dbManager.updatePersonStar(userId, isStar ? "1" : "0");
				ToastUtil.showShortMsg(this, ro.getDesc());
			} else {
				ToastUtil.showShortMsg(this, ro.getDesc());
			}
		}
	}
	
	private ButtonDialog logoDialog;

	/**
	 * Builds a new dialog on every call, so the star label always reflects the current isStar.
	 */
	private void showLogoTip() {
		logoDialog = new ButtonDialog(this, R.style.dialog);
		logoDialog.show();
		logoDialog.addSubmitButton(ID_CAMEAL, isStar ? "取消星标联系人"  : "添加为星标联系人", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				aq.id(R.id.top_layout).background(R.drawable.task_person_status_red_border);
				logoDialog.dismiss();
				if (userId != null) {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					JSONArray ja = new JSONArray();
					ja.put(userId);
					paramMap.put("rosterId", ja);
					paramMap.put("add", isStar ? false : true);
					// Unlike the ID_CAMEAL branch in onClick, this path does not touch the local
					// star flag first; response updates it after success.
					send(ReceiviType.STAR_ROSTER_EDIT, BaseActivity.getCmdId(), BroadcastType.SchoolDetail, paramMap);
				}
			}
		});
		logoDialog.addSubmitButton(ID_LOCAL, "导入本地通讯录", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logoDialog.dismiss();
				// Copies name, department, one email, one phone, position and short mobile from
				// userMap; absent fields become "". The boolean result from updateAndAddContact
				// picks the success or failure toast, shown for 1000.
				ContactInfo contact = new ContactInfo(userMap.optString("personName"));
				contact.setDeptName(userMap.optString("deptName"));
				ContactInfo.EmailInfo eInfo = new ContactInfo.EmailInfo();
				eInfo.email = userMap.optString("email");
				contact.getEmail().add(eInfo);
				ContactInfo.PhoneInfo pInfo = new ContactInfo.PhoneInfo();
				pInfo.number = userMap.optString("mobile");
				contact.getPhoneList().add(pInfo);
				contact.setPosition(userMap.optString("position"));
				contact.setShortMobile(userMap.optString("shortMobile"));
				boolean result = contactUtil.updateAndAddContact(contact);
				ToastUtil.showMsg(view.getContext(), (result ? "添加到本地通讯录成功" : "添加到本地通讯录失败"), 1000);
			}
		});
		logoDialog.addCancelButton(ID_CANCEL, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logoDialog.dismiss();
			}
		});
		logoDialog.setCanceledOnTouchOutside(true);
		logoDialog.setPosition(Gravity.BOTTOM);
		logoDialog.setFullWidth();

	}

	/**
	 * Offers the same address-book import in a separate bottom dialog, reached through ID_LOCAL in
	 * onClick. Its buttons close it with hide rather than dismiss.
	 */
	public void addToLocal() {
		final DialogForBottom dialog = new DialogForBottom(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_clear);

		Button btn = (Button) dialog.findViewById(R.id.sure);
		btn.setText("添加到本地通讯录");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContactInfo contact = new ContactInfo(userMap.optString("personName"));
				contact.setDeptName(userMap.optString("deptName"));
				ContactInfo.EmailInfo eInfo = new ContactInfo.EmailInfo();
				eInfo.email = userMap.optString("email");
				contact.getEmail().add(eInfo);
				ContactInfo.PhoneInfo pInfo = new ContactInfo.PhoneInfo();
				pInfo.number = userMap.optString("mobile");
				contact.getPhoneList().add(pInfo);
				contact.setPosition(userMap.optString("position"));
				contact.setShortMobile(userMap.optString("shortMobile"));
				boolean result = contactUtil.updateAndAddContact(contact);
				ToastUtil.showMsg(view.getContext(), (result ? "添加到本地通讯录成功" : "添加到本地通讯录失败"), 1000);
				dialog.hide();
			}
		});

		btn = (Button) dialog.findViewById(R.id.cancle);
		btn.setText("取消");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.hide();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		dialog.show();
		// The width is applied after show, stretching the dialog to the full display width.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Message 0 is the only case; it is posted by response after user info arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateUI();
				break;
			}
		}
	};
}
