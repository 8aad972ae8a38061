/*
 * Shows one contact's details. onCreate reads userId, personName and infoSecuLevel from the intent
 * and sends a USER_INFO request over the session channel. With CTL_ONLYFILL at its default of
 * true, it also posts an HTTP request, and onExecuteSuccess turns the sectioned reply into rows in
 * addLayout. The USER_INFO reply reaches response, which stores dataMap and isStar and posts
 * message 0 so the handler runs updateUI to fill the fields. onClick routes taps to confirmation
 * dialogs for calling, texting and adding to the local address book, or to a STAR_ROSTER_EDIT
 * request whose success flips isStar.
 */
package com.do1.minaim.activity.contact;

import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.common.ContactInfo;
import cn.com.do1.dqdp.android.common.ContactUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogForBottom;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.activity.invite.CallUtil;
import com.do1.minaim.activity.me.personal.PersonalPhotoActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.server.NetHelper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactDetailActivity extends BaseActivity {

	private Context context;
	private String userId;
	private String personName;
	/**
	 * Taken from the "user" entry of dataMap in updateUI; it stays null until the first USER_INFO
	 * reply is shown, which is why the call, SMS and add-to-local paths test it.
	 */
	private JSONObject userMap;
	
	ContactUtil contactUtil;
	
	/**
	 * Holds the whole USER_INFO reply map; response sets it and updateUI reads it.
	 */
	Map<String, Object> dataMap;
	/**
	 * Decides both the star icon and whether the next star request adds or removes; it is loaded
	 * from the reply and flipped only after a successful STAR_ROSTER_EDIT.
	 */
	private Boolean isStar= false;
	
	/**
	 * Only message 0 triggers updateUI; any other value is ignored, so response hands view updates
	 * off through this handler instead of touching views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int flag = msg.what;
			if (flag == 0) {
				updateUI();
			}
		}
	};
	
	/**
	 * A missing extra becomes "", which hideContactsMessage treats as level 1.
	 */
	String infoSecuLevel; // 联系人的信息安全

	private LinearLayout addLayout;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_detail);

		aq = new AQuery(this);
		context = this;

		contactUtil = new ContactUtil(this); 

		// userId为用户的Id
		userId = getIntent().getStringExtra("userId") != null ? getIntent().getStringExtra("userId") : "";
		personName = ValidUtil.isNullOrEmpty(getIntent().getStringExtra("personName") + "") ? "" : getIntent().getStringExtra("personName");
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "联系人详情", 0, "", null, null);

		infoSecuLevel = getIntent().getStringExtra("infoSecuLevel") != null ? getIntent().getStringExtra("infoSecuLevel") : ""; // 联系人的信息安全

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		// The reply is delivered to response with command type USER_INFO; nothing on screen is
		// filled until then.
		send(ReceiviType.USER_INFO, getCmdId(), BroadcastType.userInfo, paramMap);

		addLayout = (LinearLayout) findViewById(R.id.addLayout);
		// 个人信息引导展示 启用 CTL_ONLYFILL 开关
		if (! CTL_ONLYFILL) {
			// 1.获取个人信息引导数据
			boolean guidePersonInfo = Constants.sharedProxy.getBoolean(ShareType.guidePersonInfo, true);
			// When CTL_ONLYFILL is false, no info request is posted; the guide flag is cleared and
			// the current version stored if the guide has not been shown or the stored version
			// differs.
			String guidePersonInfoVersion = Constants.sharedProxy.getString(ShareType.guidePersonInfoVersion, "");

			// 2.判断是否首次展示个人信息引导（或版本已变化）
			if (guidePersonInfo || !guidePersonInfoVersion.equals(getVersion())) {
				// 更新展示标识及版本
				Constants.sharedProxy.putBoolean(ShareType.guidePersonInfo, false);
				Constants.sharedProxy.putString(ShareType.guidePersonInfoVersion, getVersion());
				Constants.sharedProxy.commit();
			}
		} else {
			// Reached with the default CTL_ONLYFILL of true, so the extra info sections are
			// requested here.
			fillData();
		}
		
		// initItems may hide security-restricted buttons, and initView then hides the four phone
		// and SMS buttons; updateUI later shows those four only for non-empty numbers.
		initItems();
		initView();
	}

	protected void initItems() {
		initBtn();
		hideContactsMessage(); // 中间联系人信息是否隐藏
	}

	/**
	 * <p>POST 请求 填充数据</p>
	 */
	public void fillData() {
		// sourceType is "2" when the viewer opens their own profile and "1" for anyone else.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("viewerId", uservo.userId);
		map.put("targetId", userId);

		if (userId.equals(uservo.userId)) { // 表示查看自己的信息 
			map.put("sourceType", "2");
		} else {
			map.put("sourceType", "1");
		}
		
		// Posted with request id 1, but onExecuteSuccess does not check the id, so every
		// successful reply it receives is parsed as section data.
		asyncPostJson(1, Constants.getJcjrUrl(getString(R.string.showInfo), this), map);
	}
	
	
	@Override
	protected void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		
		// 显示POST响应层
		String json = resultObject.getDataMap().get("content").toString();
		// The content is a JSON array of sections, each carrying a "model" array of rows with
		// title, showName and url. For example, two sections with 3 and 2 rows give two
		// personal_item0 blocks holding 3 and 2 rows.
		List<Map<String, Object>> listMap = JsonUtil.jsonArray2List(json);
		
		for (int i = 0; i < listMap.size(); i++) {// 各分段
			// Declared final, together with pos below, so each row's click listener reads its own
			// entry after the loop has moved on.
			final List<Map<String, Object>> modelList;
			
			View vmodel = View.inflate(context, R.layout.personal_item0, null);
			LinearLayout itemLayout = (LinearLayout)vmodel.findViewById(R.id.itemLayout);
			modelList = JsonUtil.jsonArray2List(listMap.get(i).get("model").toString());
			for (int j = 0; j < modelList.size(); j++) {
				// Rows of the first section use personal_item1; rows of every later section use
				// personal_item2.
				View v = View.inflate(context, i == 0 ? R.layout.personal_item1 : R.layout.personal_item2, null);
				TextView title = (TextView)v.findViewById(R.id.title);
				title.setText(modelList.get(j).get("title").toString());
				TextView showName = (TextView)v.findViewById(R.id.showName);
				showName.setText(modelList.get(j).get("showName").toString());
				final int pos = j;
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String url = modelList.get(pos).get("url").toString();
						// A row with an empty url does nothing when tapped; otherwise the url and
						// title open in WapViewProActivity.
						if(!ValidUtil.isNullOrEmpty(url)){
							Intent intent = new Intent(context,WapViewProActivity.class);
							intent.putExtra("url", modelList.get(pos).get("url").toString());
							intent.putExtra("title", modelList.get(pos).get("title").toString());
							startActivity(intent);
						}
					}
				});
				
				// Only the last row of each section loses its divider line.
				if(j == modelList.size() -1 ) {
					//隐藏掉线
					View line = v.findViewById(R.id.line);
					line.setVisibility(View.GONE);
				}
				itemLayout.addView(v);
			}
			// Sections are appended without clearing addLayout, so each successful reply adds
			// another full set.
			addLayout.addView(vmodel);
		}
		
	};
	
	public void updateUI() {
		
		// Viewing one's own profile hides the star, add-to-local, send area and call and SMS
		// buttons.
		if(userId.equals(uservo.userId)) {
			aq.id(R.id.id_btn_addToLocal).gone();
			aq.id(R.id.id_btn_star).gone();
			aq.id(R.id.id_btn_sendSmsToTel).gone();
			aq.id(R.id.id_btn_callMobile).gone();
			aq.id(R.id.id_btn_sendSmsToShort).gone();
			aq.id(R.id.id_btn_callShort).gone();
			aq.id(R.id.sendLayout).gone();
		}
		
		// With no reply yet, only the self-view hiding above takes effect.
		if (dataMap != null) {
			userMap = (JSONObject) dataMap.get("user");
			isStar = (Boolean) dataMap.get("isStar");
			// JSONObject.opt returns null for a missing key, and the concatenation then shows the
			// text "null".
			aq.id(R.id.id_name).text(userMap.opt("personName") + "");
			// Only the string values match here; a numeric 1 or 0, or any other value, falls to
			// hiding the sex icon.
			if ("1".equals(userMap.opt("sex"))) {// 女
				aq.id(R.id.id_sex).background(R.drawable.sex_women);
			} else if ("0".equals(userMap.opt("sex"))) {// 男
				aq.id(R.id.id_sex).background(R.drawable.sex_man);
			} else {
				aq.id(R.id.id_sex).gone();
			}
			aq.id(R.id.id_deptName).text(userMap.opt("deptName") + "");
			aq.id(R.id.id_position).text(userMap.opt("position") + "");
			aq.id(R.id.id_mobile).text(userMap.opt("mobile") + "");
			// These two buttons were hidden in initView and are shown only when mobile is present
			// and non-empty; the short-number pair below follows the same rule.
			if(userMap.opt("mobile") != null && !"".equals(userMap.opt("mobile").toString())){
				//当有电话号码时才显示
				aq.id(R.id.id_btn_sendSmsToTel).visible();
				aq.id(R.id.id_btn_callMobile).visible();
			}
			
			aq.id(R.id.id_shortMobile).text(userMap.opt("shortMobile") + "");
			if(userMap.opt("shortMobile") != null && !"".equals(userMap.opt("shortMobile").toString())){
				//当有电话号码时才显示
				aq.id(R.id.id_btn_sendSmsToShort).visible();
				aq.id(R.id.id_btn_callShort).visible();
			}
			
			aq.id(R.id.id_email).text(userMap.opt("email") + "");
			aq.id(R.id.id_sign).text(userMap.opt("shortMsg") + "");
			// Appending "" lets both a numeric and a string status of 1 match. Tag 1 makes the
			// send button open chat; tag 0 makes it send an invitation SMS instead.
			if ("1".equals(userMap.opt("status") + "")) {
				aq.id(R.id.textView13).text("发消息");
				aq.id(R.id.id_btn_send_eim).tag(1);
			} else {
				aq.id(R.id.imageView5).gone();
				aq.id(R.id.textView13).text("邀请Ta使用" + Constants.appName);
				aq.id(R.id.id_btn_send_eim).tag(0);
			}
			setStarIcon();

			// The last-but-one argument to getAsyncImageBg is -99 on Wi-Fi and 0 otherwise.
			boolean isWifiNet = NetHelper.isWifiNet(this);
			ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId), aq.id(R.id.imageView2).getImageView(),
					R.drawable.logo_card_default, true, isWifiNet ? -99 : 0, false);
		}
	}

	/**
	 * Compares the viewer's showSecuLevel with the contact's infoSecuLevel and returns early when
	 * neither is numeric. A missing or non-numeric side counts as 1. For example, viewer "2" and
	 * contact "3" hide the block since 3 > 2; viewer "abc" and contact "2" give 1 and 2 and also
	 * hide it; contact "" gives 1 and never hides.
	 */
	protected void hideContactsMessage() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contacts_message);

		int showSecuLevel;
		// 判断安全是否为数字
		if (ValidUtil.isNumeric(uservo.showSecuLevel) || ValidUtil.isNumeric(infoSecuLevel)) {
			showSecuLevel = ValidUtil.isNullOrEmpty(uservo.showSecuLevel) || !ValidUtil.isNumeric(uservo.showSecuLevel) ? 1 : Integer.valueOf(uservo.showSecuLevel);
		} else {
			return;
		}

		int level = ValidUtil.isNullOrEmpty(infoSecuLevel) || !ValidUtil.isNumeric(infoSecuLevel) ? 1 : Integer.valueOf(infoSecuLevel);
		if (level > showSecuLevel) {
			linearLayout.setVisibility(View.GONE);
			aq.id(R.id.id_btn_addToLocal).gone();
			aq.id(R.id.id_btn_star).gone();
			aq.id(R.id.id_btn_send_eim).gone();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_btn_addToLocal:
			if (userId != null)
				addToLocal();
			break;
		case R.id.id_btn_star:
			if (userId != null) {
			if(!isStar)
				Toast.makeText(getApplicationContext(), "添加星标联系人", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "取消星标联系人", Toast.LENGTH_SHORT).show();
			Map<String, Object> dataMap = new HashMap<String, Object>();
            JSONArray array = new JSONArray();
            array.put(userId);
            dataMap.put("rosterId", array);
            // add is true when the contact is not yet starred; the toast above shows before the
            // server confirms.
            dataMap.put("add", isStar?false:true);
            send(ReceiviType.STAR_ROSTER_EDIT, getCmdId(), BroadcastType.userInfo, dataMap);
			}
			break;
		case R.id.id_btn_send_eim:
			if (userId != null) {
				// The tag set in updateUI is an int, so this gives "1" or "0"; before updateUI
				// runs the tag is null, giving "null", which matches neither branch.
				String t = v.getTag() + "";
				if ("1".equals(t)) {// 发消息
					if (!ValidUtil.isNullOrEmpty(userId)) {
						// 有消息
						Intent intent = new Intent(ActivityNames.Chat2Activity);
						intent.putExtra("chatId", createChatId(userId));
						intent.putExtra("targetId", userId);
						intent.putExtra("name", personName);
						intent.putExtra("isGroupChat", "0");
						intent.putExtra("mobile", userMap.opt("mobile") + "");// 增加电话的支持
						startActivity(intent);
					}
				} else if ("0".equals(t)) {// 发短信
					// The invitation goes to the contact's mobile with the body from
					// getSmsMessage.
					CallUtil.sendsms(this, userMap.opt("mobile") + "", getSmsMessage());
				}
			}
			break;
		case R.id.id_btn_callMobile:// 电话联系人
			if (userMap != null)
				callTip(userMap.opt("mobile") + "");
			break;
		case R.id.id_btn_callShort:// 电话联系人
			if (userMap != null) {
				String shortNum = userMap.opt("shortMobile") + "";
				if (!AssertUtil.isEmpty(shortNum)) {
					callTip(shortNum);
				}
			}
			break;
		case R.id.id_btn_sendSmsToTel:// 短信联系人
			if (userMap != null)
				msgTip(userMap.opt("mobile") + "");
			break;
		case R.id.id_btn_sendSmsToShort:// 短信联系人
			if (userMap != null) {
				String shortNumMsg = userMap.opt("shortMobile") + "";
				if (!AssertUtil.isEmpty(shortNumMsg)) {
					msgTip(shortNumMsg);
				}
			}
			break;
		case R.id.imageView2:
			// 大头像已缓存时才打开查看
			String url = getUserBigLogoUrl(userId);
			// Takes the file name after the last slash, for example "b.jpg" from ".../a/b.jpg",
			// and looks it up in the image cache; the photo viewer opens only if that file already
			// exists.
			String imageName = url.substring(url.lastIndexOf("/") + 1, url.length());
			String cacheDir = ImageViewTool.imageCachePath;
			File file = new File(cacheDir + imageName);
			if (file.exists()) {
				Intent intent = new Intent(v.getContext(), PersonalPhotoActivity.class);
				intent.putExtra("logoUrl", getUserBigLogoUrl(userId));
				startActivity(intent);
			}
			break;
		}
	}

	public void initBtn() {
		// Binds all eight tappable views to this activity's onClick.
		ListenerHelper.bindOnCLickListener(this, this, R.id.id_btn_addToLocal, R.id.id_btn_star, R.id.id_btn_send_eim, R.id.id_btn_callMobile, R.id.id_btn_callShort, R.id.id_btn_sendSmsToTel, R.id.id_btn_sendSmsToShort, R.id.imageView2);
	}

	ButtonDialog msgDialog;
	
	public void msgTip(final String telNo) {
		// 每次重建，保证号码与当前点击一致
		msgDialog = new ButtonDialog(this, R.style.dialog);
		msgDialog.show();
		// The dialog is shown before its buttons are added; confirming opens SMS to the captured
		// number with an empty body.
		msgDialog.addSubmitButton(98001, String.format("确定发信息给 %s ?", telNo), new View.OnClickListener() {
			public void onClick(View arg0) {
				CallUtil.sendsms(ContactDetailActivity.this, telNo, "");
			}
		});
		msgDialog.addCancelButton(98002, "取消", new View.OnClickListener() {
			public void onClick(View arg0) {
				msgDialog.dismiss();
			}
		});
		msgDialog.setCanceledOnTouchOutside(false);
		msgDialog.setPosition(Gravity.BOTTOM);
		msgDialog.setFullWidth();
	}

	ButtonDialog telDialog;
	
	public void callTip(final String telNo) {
		// Rebuilt on every call, like msgDialog, so the captured number matches the button that
		// was tapped.
		telDialog = new ButtonDialog(this, R.style.dialog);
		telDialog.show();
		telDialog.addSubmitButton(98003, String.format("确定拨打 %s ?", telNo), new View.OnClickListener() {
			public void onClick(View arg0) {
				CallUtil.call(ContactDetailActivity.this, telNo, true);
			}
		});
		telDialog.addCancelButton(98004, "取消", new View.OnClickListener() {
			public void onClick(View arg0) {
				telDialog.dismiss();
			}
		});
		telDialog.setCanceledOnTouchOutside(false);
		telDialog.setPosition(Gravity.BOTTOM);
		telDialog.setFullWidth();

	}

	/**
	 * Builds a bottom-anchored confirmation dialog. Confirming copies name, department, email,
	 * mobile, position and short number from userMap into a ContactInfo and saves it through
	 * contactUtil, with a toast for the outcome. optString yields "" for missing keys, and a null
	 * userMap just closes the dialog.
	 */
	public void addToLocal() {
		// 确认框
		final DialogForBottom dialog = new DialogForBottom(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_clear);
		Button sure = (Button) dialog.findViewById(R.id.sure);
		sure.setText("添加到本地通讯录");
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (userMap == null) {
					dialog.hide();
					return;
				}
				ContactInfo contactInfo = new ContactInfo(userMap.optString("personName"));
				contactInfo.setDeptName(userMap.optString("deptName"));

				ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
				emailInfo.email = userMap.optString("email");
				contactInfo.getEmail().add(emailInfo);

				ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
				phoneInfo.number = userMap.optString("mobile");
				contactInfo.getPhoneList().add(phoneInfo);

				contactInfo.setPosition(userMap.optString("position"));
				contactInfo.setShortMobile(userMap.optString("shortMobile"));
				boolean flag = contactUtil.updateAndAddContact(contactInfo);
				if (flag) {
					ToastUtil.showShortMsg(ContactDetailActivity.this, "添加到本地通讯录成功");
				} else {
					ToastUtil.showShortMsg(ContactDetailActivity.this, "添加到本地通讯录失败");
				}
				
				dialog.hide();
			}
		});
		Button cancle = (Button) dialog.findViewById(R.id.cancle);
		cancle.setText("取消");
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.hide();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle);
		dialog.show();
		// 对话框宽度与屏幕宽度一致
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams l = dialog.getWindow().getAttributes();
		// The width is set after show so the dialog spans the full display width.
		l.width = display.getWidth();
		dialog.getWindow().setAttributes(l);
	}

	/**
	 * Reads isStar, so callers must update it first, as response does before calling this.
	 */
	public void setStarIcon() {
		((ImageButton) findViewById(R.id.id_btn_star)).setBackgroundResource(isStar ? R.drawable.contacts_start : R.drawable.contacts_start_notyet);
	}

	@Override
	public void response(int requestId, ResultObject result) {
		if (ReceiviType.USER_INFO.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				dataMap = result.getDataMap();
				isStar = (Boolean) dataMap.get("isStar");
				handler.sendEmptyMessage(0);
			} else {
				ToastUtil.showShortMsg(ContactDetailActivity.this, result.getDesc());
			}
		} else if (ReceiviType.STAR_ROSTER_EDIT.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				StaticUtil.isNeedRefleshContact = true;
				isStar = !isStar;
				Constants.dbManager.updatePersonStar(userId, isStar ? "1" : "0");
				setStarIcon();
				ToastUtil.showShortMsg(this, result.getDesc());
			} else {
				ToastUtil.showShortMsg(ContactDetailActivity.this, result.getDesc());
			}
			
		}
	}


	/**
	 * Starts the four number-dependent buttons hidden until updateUI finds a matching number.
	 */
	void initView() {
		aq.id(R.id.id_btn_sendSmsToTel).gone();
		aq.id(R.id.id_btn_callMobile).gone();
		aq.id(R.id.id_btn_sendSmsToShort).gone();
		aq.id(R.id.id_btn_callShort).gone();
	}
	
	/**
	 * <p>标识取数据方式</p>
	 */
	public boolean CTL_ONLYFILL = true;
}
