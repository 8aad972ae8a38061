package com.do1.minaim.activity.chat;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.auth.DialogImportant;
import com.do1.minaim.activity.auth.DialogRead;
import com.do1.minaim.activity.chat.baiduMap.LocationOverlayActivity;
import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.ImageCompress;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.messagecenter.MessageCenterSettingActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.db.model.PublicCache;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.SDCardUtil;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.TryRefreshableView;
import com.do1.minaim.session.ReceiviType;
import com.norromex.show.sdk.StickerConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面：单聊(isGroupChat "0")、群聊("1")、公众号("3")
 */
public class Chat2Activity extends ChatBaseActivity {

	/** 从相册选图 */
	private static final int PHOTO_PICKED_WITH_DATA = 3023;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat2);
		Intent intent = getIntent();
		chatId = intent.getStringExtra("chatId") != null ? intent.getStringExtra("chatId") : "";
		targetId = intent.getStringExtra("targetId") != null ? intent.getStringExtra("targetId") : "";
		name = intent.getStringExtra("name") != null ? intent.getStringExtra("name") : "";
		isGroupChat = intent.getStringExtra("isGroupChat") != null ? intent.getStringExtra("isGroupChat") : "0";
		copyMsg = intent.getStringExtra("copyMsg") != null ? intent.getStringExtra("copyMsg") : "";
		msgtype = intent.getStringExtra("msgtype") != null ? intent.getStringExtra("msgtype") : "";
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", name,
				R.drawable.message_btn_more, "", null, this);
		initView();
		initEmojiInfo();

		if ("1".equals(isGroupChat)) {
			getGroupMerber();
			isGroupMerber();
		} else if ("3".equals(isGroupChat)) {
			getPublic();
		} else {
			getUserInfo();
		}

		// 没有历史记录时rehandler不会发送转发的消息，这里发送
		boolean hasHistory = Constants.dbManager.hasChat(uservo.userId, targetId);
		getChatList(0);
		if (!hasHistory) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					sendCopyMsg();
				}
			});
		}
	}

	/** 初始化列表、输入栏和语音按钮 */
	void initView() {
		scroll = (ScrollView) findViewById(R.id.trymySv);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		rv.sv = scroll;
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				if (rv.mRefreshState == TryRefreshableView.STATE_REFRESHING) {
					getChatList(1000);
				}
			}
		});
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(layout_2);
		publicMenuLayout = (LinearLayout) findViewById(R.id.publicMenuLayout);

		ListenerHelper.bindOnCLickListener(this, this, R.id.inputbutton, R.id.getReturnInfo, R.id.privateMsg,
				R.id.chat_add_add, R.id.chat_add_photo, R.id.chat_add_price, R.id.getlocation, R.id.showMenu,
				R.id.newMsg, R.id.chattip, R.id.chattip_pri);

		// 群聊输入@时选择要@的人
		aq.id(R.id.inputText).getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ("1".equals(isGroupChat) && count == 1 && s.charAt(start) == '@') {
					Intent intent = new Intent(Chat2Activity.this, SayToChooseActivity.class);
					intent.putExtra("targetId", targetId);
					intent.putExtra("content", s.toString());
					startActivityForResult(intent, START_FOR_CHECK);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 按住说话，上滑取消，松开发送
		View speak = aq.id(R.id.inquirer_press_speak).getView();
		speak.setOnLongClickListener(onLongClickListener);
		speak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mMediaRecorder == null) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int[] location = new int[2];
					aq.id(R.id.lay_inquirer_bottom).getView().getLocationOnScreen(location);
					inquirerHandle.obtainMessage(1, event.getRawY() < location[1]).sendToTarget();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					actionUp(event);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.inputbutton) {
			sendText();
		} else if (id == R.id.getReturnInfo) {
			setReturnType(clickIcon == 1 ? 0 : 1);
		} else if (id == R.id.privateMsg) {
			setReturnType(clickIcon == 2 ? 0 : 2);
		} else if (id == R.id.chat_add_add) {
			isClick = !isClick;
			if (isClick) {
				goneHideLayout();
				aq.id(R.id.chat_add).visible();
			} else {
				aq.id(R.id.chat_add).gone();
			}
		} else if (id == R.id.chat_add_photo) {
			hideChatAdd();
			picPhotoPath = new File(SDCardUtil.getTakingPhotoDir(), SDCardUtil.getPhotoFileName()).getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPhotoPath)));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else if (id == R.id.chat_add_price) {
			hideChatAdd();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} else if (id == R.id.getlocation) {
			hideChatAdd();
			startActivity(new Intent(this, LocationOverlayActivity.class));
		} else if (id == R.id.showMenu) {
			whatMenu(true);
		} else if (id == R.id.newMsg) {
			aq.id(R.id.newMsg).gone();
			mHandler.post(mScrollToBottom);
		} else if (id == R.id.chattip) {
			List<ChatDataVO> list = Constants.dbManager.getUnreadImpList(targetId);
			if (list.size() > 0) {
				importantDialog = new DialogImportant(this, R.style.dialog, list, targetId, name);
				importantDialog.show();
			}
		} else if (id == R.id.chattip_pri) {
			if (safeValid) {
				showPriList();
			} else {
				showDialogPrivate(null);
			}
		} else if (id == R.id.rightImage) {
			Intent intent;
			if ("3".equals(isGroupChat)) {
				intent = new Intent(this, MessageCenterSettingActivity.class);
				intent.putExtra("targetName", name);
			} else {
				intent = new Intent(this, ChatSetActivity.class);
				intent.putExtra("name", name);
			}
			intent.putExtra("targetId", targetId);
			intent.putExtra("isGroupChat", isGroupChat);
			startActivityForResult(intent, CHATSET_CODE);
		}
	}

	/** 发送文字：转发的内容放在输入框的tag(-1)中 */
	void sendText() {
		Object copy = _edit.getTag(-1);
		String msg;
		if (copy != null) {
			_edit.setTag(-1, null);
			msg = copy.toString();
		} else {
			msg = _edit.getText().toString();
		}
		if (ValidUtil.isNullOrEmpty(msg.trim())) {
			return;
		}
		if (!isMember) {
			ToastUtil.showShortMsg(this, "您已不是该群组成员");
			return;
		}
		sendChat(MessageType.TYPE_TEXT, msg, "");
	}

	/** 回执方式：0 普通，1 回执，2 机密 */
	void setReturnType(int type) {
		clickIcon = type;
		needReturn = type != 0;
		aq.id(R.id.getReturnInfo).getView().setSelected(type == 1);
		aq.id(R.id.privateMsg).getView().setSelected(type == 2);
	}

	void hideChatAdd() {
		isClick = false;
		aq.id(R.id.chat_add).gone();
	}

	/** 显示未读机密消息 */
	void showPriList() {
		List<ChatDataVO> list = Constants.dbManager.getUnreadPriList(targetId);
		if (list.size() > 0) {
			importantDialog = new DialogImportant(this, R.style.dialog, list, targetId, name, true);
			importantDialog.setCanceledOnTouchOutside(false);
			importantDialog.show();
		}
	}

	/** 发送图片：先显示，后台压缩后上传发送 */
	void sendImage(final String path) {
		imgViewList.add(sendVoiceChat(path, MessageType.TYPE_IMAGE));
		new Thread() {
			@Override
			public void run() {
				File file = ImageCompress.getimage2(path, Chat2Activity.this);
				handler.obtainMessage(7, imgViewList.size(), 0, file).sendToTarget();
			}
		}.start();
	}

	/** 发送地理位置：地址,经度,纬度 */
	public void sendLocationInfo(String mLainfo) {
		if (!ValidUtil.isNullOrEmpty(mLainfo)) {
			sendChat(MessageType.TYPE_MAP, mLainfo, "");
		}
	}

	/** 播放下一条未读语音 */
	public void playNext() {
		ChatDataVO vo;
		if (ChatUtil.listvo.size() > 0) {
			vo = ChatUtil.listvo.remove(0);
		} else if (ChatUtil.unPlayList.size() > 0) {
			vo = ChatUtil.unPlayList.remove(0);
		} else {
			return;
		}
		View v = findRow(vo.cmdId);
		if (v == null || v.findViewById(R.id.inquirer_send_voice) == null) {
			return;
		}
		ImageView iv = (ImageView) v.findViewById(R.id.inquirer_send_voice);
		iv.setTag(false);
		RecoderVoice.playMusic(vo, vo.message, iv);
		Constants.dbManager.updateIsReadImp(vo.targetId, vo.cmdId);
		handler.obtainMessage(9, vo).sendToTarget();
	}

	/** 按cmdId找到消息行 */
	View findRow(String cmdId) {
		for (int i = 0; i < layout_2.getChildCount(); i++) {
			View v = layout_2.getChildAt(i);
			if (("" + v.getTag()).equals(cmdId)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == START_FOR_CHECK && resultCode == START_FOR_CHECK && data != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) data.getSerializableExtra("personName");
			if (list != null) {
				StringBuilder sb = new StringBuilder();
				for (Map<String, Object> map : list) {
					sb.append(sb.length() == 0 ? "" : "@").append(map.get("personName")).append(" ");
				}
				_edit.append(sb);
			}
		} else if (requestCode == CAMERA_WITH_DATA && resultCode == RESULT_OK) {
			preview(picPhotoPath);
		} else if (requestCode == PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK && data != null && data.getData() != null) {
			preview(getImagePath(data.getData()));
		} else if (requestCode == PREVIEW_PRICE_DATA && data != null
				&& !ValidUtil.isNullOrEmpty(data.getStringExtra("imgPath"))) {
			sendImage(data.getStringExtra("imgPath"));
		} else if (requestCode == CHATSET_CODE) {
			if (resultCode == 101) {// 已退出群组
				finish();
			} else if (resultCode == 200 && data != null) {
				updateTitle(data.getStringExtra("name"));
				if ("1".equals(isGroupChat)) {
					getGroupMerber();
				}
			}
		}
	}

	/** 发送前预览图片 */
	void preview(String path) {
		if (ValidUtil.isNullOrEmpty(path)) {
			return;
		}
		Intent intent = new Intent(this, PreviewPriceActivity.class);
		intent.putExtra("imgPath", path);
		startActivityForResult(intent, PREVIEW_PRICE_DATA);
	}

	/** 相册返回的图片路径 */
	String getImagePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		String cmdType = result.getCmdType();
		Map<String, Object> dataMap = result.getDataMap();
		if (ReceiviType.SEND_MSG.equals(cmdType)) {
			if (!result.isSuccess()) {// 发送失败
				Constants.dbManager.msgSendFailed("" + requestId);
				View v = findRow("" + requestId);
				if (v != null && v.findViewById(R.id.loadImage) != null) {
					ImageView image = (ImageView) v.findViewById(R.id.loadImage);
					image.setBackgroundResource(R.drawable.send_fail);
					image.setTag(1);
					image.setVisibility(View.VISIBLE);
				}
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		} else if (ReceiviType.GROUP_INFO.equals(cmdType)) {
			if (result.isSuccess()) {
				personList = JsonUtil.jsonArray2List("" + dataMap.get("member"));
				mapGroup = JsonUtil.json2Map("" + dataMap.get("group"));
				handler.sendEmptyMessage(10);
			}
		} else if (ReceiviType.GROUP_MEMBER_CHANGE.equals(cmdType)) {
			if (targetId.equals("" + dataMap.get("groupId"))) {
				getGroupMerber();
			}
		} else if (ReceiviType.IS_GROUP_MEMBER.equals(cmdType)) {
			isMember = result.isSuccess();
		} else if (ReceiviType.USER_INFO.equals(cmdType)) {
			if (result.isSuccess()) {
				updateTitle("" + JsonUtil.json2Map("" + dataMap.get("user")).get("personName"));
			}
		} else if (ReceiviType.PUBLIC_USER_INFO.equals(cmdType)) {
			if (result.isSuccess()) {
				publicMap = dataMap;
				initPublicMenu();
				Constants.dbManager.addPublic(new PublicCache(targetId, JsonUtil.getJsonStr(dataMap)));
			}
		} else if (ReceiviType.SAFE_CODE_VALID.equals(cmdType)) {
			if (result.isSuccess()) {
				safeValid = true;
				Object cmdId = common.findViewById(R.id.sure).getTag();
				common.dismiss();
				if (cmdId != null) {
					showPrivateImpDialog(Constants.dbManager.findChatByCmdIdOrMsgId("" + cmdId));
				} else {
					showPriList();
				}
			} else {
				ToastUtil.showShortMsg(this, result.getDesc());
			}
		} else if (ReceiviType.READER_LIST.equals(cmdType)) {
			aq.id(R.id.progressLayout).gone();
			if (result.isSuccess()) {
				List<Map<String, Object>> readList = JsonUtil.jsonArray2List("" + dataMap.get("readList"));
				List<Map<String, Object>> unreadList = JsonUtil.jsonArray2List("" + dataMap.get("unreadList"));
				if (ChatUtil.vo != null) {
					View v = findRow(ChatUtil.vo.cmdId);
					if (v != null && v.findViewById(R.id.tv_read) != null) {
						((TextView) v.findViewById(R.id.tv_read)).setText(readList.size() + "人已读，"
								+ unreadList.size() + "人未读");
					}
					Constants.dbManager.updateOther2(readList.size() + "," + (readList.size() + unreadList.size()),
							ChatUtil.vo.targetId, ChatUtil.vo.cmdId);
				}
				readdialog = new DialogRead(this, R.style.dialog, readList, unreadList);
				readdialog.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StickerConfig.onResume(this);
		paused = false;
		startTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StickerConfig.onPause(this);
		paused = true;
		stopTask();
	}

	@Override
	protected void onDestroy() {
		ChatUtil.listvo.clear();
		super.onDestroy();
	}
}
