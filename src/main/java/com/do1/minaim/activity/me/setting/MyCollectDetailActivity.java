/*
 * Shows the detail page for one favorited item passed in through the COLLECT_MODEL intent extra,
 * rendering it as text or a sticker GIF, an image, a voice clip or a web card depending on its
 * target type, with a bottom action menu for that type. onCreate reads the model, and initView
 * picks one load method; each load method toggles the same set of views so that only that kind's
 * widgets show. The header's right image opens the menu, and its buttons forward to onClick, which
 * switches on the menu constants. Deletion is sent to the server and finishes in response, while
 * editing round-trips through MyCollectEditActivity and onActivityResult, which reloads the page
 * from the returned model.
 */
package com.do1.minaim.activity.me.setting;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.chat.SendOtherActivity;
import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.task.adapter.DownTaskVoiceUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.StaticValueUtil;
import com.do1.minaim.db.model.Person;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;
import com.norromex.show.core.StickerInfo;
import com.norromex.show.sdk.StickerConfig;
import com.norromex.show.sdk.StickerImageView;
import com.norromex.show.sdk.StickerTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectDetailActivity extends BaseActivity {
	/**
	 * Request code used when starting MyCollectEditActivity, and checked again in
	 * onActivityResult.
	 */
	public static final int RETURN_CODE = 99;
	/**
	 * Result set when the item is deleted, and the result code expected back from the edit screen
	 * before its model is accepted.
	 */
	public static final int RETURN_OK = 1;

	public static final String COLLECT_MODEL = "collect_model";

	/**
	 * Action ids passed to the ButtonDialog buttons; the button listeners forward the clicked view
	 * to onClick, which matches it by v.getId() in the same switch as R.id.rightImage.
	 */
	final int SEND_FRIEDND = 999001, // 发送给好友
			COPY_URL = 999002, // 复制连接
			OPEN_IN_BROAST = 999003, // 在浏览器
			DELETE = 999004, // 删除
			EDIT_CONTENT = 999005, // 编辑
			COPY_CONTENT = 999006, // 复制内容
			CHANGE_SEND = 999007, // 分享
			CANCEL = 999008; // 取消
	/**
	 * The item being shown, taken from the intent or from the edit result; every load method and
	 * menu action reads it.
	 */
	MyCollectModel myCollectModel;

	/**
	 * Holds the most recently built menu; each show*Tip method replaces it, and the button
	 * listeners dismiss it through this field.
	 */
	private ButtonDialog logoDialog;

	MediaPlayer player;

	/**
	 * 根据语音时长设置语音条宽度和时长文本
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 99:
				int length = msg.arg1;
				LinearLayout view = (LinearLayout) msg.obj;
				View voiceView = view.findViewById(R.id.inquirer_voice_empty);
				// Width grows linearly between 2 and 19 seconds: a 5-second clip gets 5 ×
				// INIT_VOICE_A_SECOND_WIDTH, while 20 seconds or more is capped at
				// INIT_VOICE_MAX_WIDTH; 0 or 1 second leaves the width as laid out.
				if (1 < length && length < 20) {
					voiceView.setMinimumWidth(StaticValueUtil.INIT_VOICE_A_SECOND_WIDTH
							* length);
				} else if (length >= 20) {
					voiceView.setMinimumWidth(StaticValueUtil.INIT_VOICE_MAX_WIDTH);
				}
				// A zero length is shown as 1 second; this comes after the width step, so the
				// width is unaffected.
				if (length == 0) {
					length = 1;
				}
				TextView tv = (TextView) view
						.findViewById(R.id.inquirer_voice_text);
				tv.setText(length + "\u301e");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so registration precedes inflating the layout that holds
		// the StickerTextView and StickerImageView.
		StickerConfig.registerApp(MyCollectDetailActivity.this, "YOUR_STICKER_APP_NAME",
				"YOUR_STICKER_APP_KEY");
		setContentView(R.layout.my_collect_detail);
		setHeadView(
				findViewById(R.id.headLayout),
				R.drawable.back,
				"", "收藏详情", R.drawable.message_btn_more,
				"", null, this);

		// Callers must supply COLLECT_MODEL; initView reads the model without a null check.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(COLLECT_MODEL)) {
			myCollectModel = (MyCollectModel) getIntent().getSerializableExtra(
					COLLECT_MODEL);
		}
		initView();
	}

	/**
	 * 初始化信息
	 */
	void initView() {
		player = new MediaPlayer();
		// Dispatches on the target type string; a type matching none of the four leaves the layout
		// as inflated.
		if (MessageType.TYPE_TEXT.equals(myCollectModel.getTargetType())) {
			loadTxt();
		} else if (MessageType.TYPE_IMAGE
				.equals(myCollectModel.getTargetType())) {
			loadImageView();
		} else if (MessageType.TYPE_VOICE
				.equals(myCollectModel.getTargetType())) {
			loadVoice();
		} else if (MessageType.TYPE_CARD
				.equals(myCollectModel.getTargetType())) {
			loadCard();
		}
	}

	/**
	 * 依据用户ID加载用户信息
	 */
	void loadBasicInfo() {
		// Looks up the author in the local database by targetId. With no match it falls back to
		// the model's author name and an empty department; otherwise it uses the first row's name
		// and department.
		List<Person> personList = Constants.dbManager.queryPerson(
				"where userId = ?", myCollectModel.getTargetId());
		if (personList.size() == 0) {
			aq.id(R.id.name).text(myCollectModel.getAuthor());
			aq.id(R.id.destName).text("");
		} else {
			aq.id(R.id.name).text(personList.get(0).personName);
			aq.id(R.id.destName).text(personList.get(0).departName);
		}
		// Both the "收藏于" label and editTime show the favorite time.
		aq.id(R.id.collectTime).text("收藏于:" + myCollectModel.getFavTime());
		aq.id(R.id.editTime).text(myCollectModel.getFavTime());

		ImageViewTool.getAsyncImageBg(
				getUserLogoUrl(myCollectModel.getTargetId()),
				aq.id(R.id.headImage).getImageView(), R.drawable.logo_default,
				true);
	}

	/**
	 * 加载纯文本
	 */
	void loadTxt() {
		// Text mode: the profile block and editTime are shown, while the image, voice row and web
		// view are hidden.
		aq.id(R.id.progressLayout).visible();
		aq.id(R.id.collectImage).gone();
		aq.id(R.id.basic_layout).visible();
		aq.id(R.id.conLayout).gone();
		aq.id(R.id.editTime).visible();
		aq.id(R.id.collectWebView).gone();
		loadBasicInfo();

		StickerTextView message = (StickerTextView) aq.id(R.id.message)
				.getView();
		StickerImageView message_gif = (StickerImageView) aq.id(
				R.id.message_gif).getView();

		// 判断是否为单个GIF
		// 真实文本中替换表情为GIF图片
		if (EmojiUtil.isGifName(myCollectModel.getTargetTitle())) {
			message.setVisibility(View.GONE);
			message_gif.setVisibility(View.VISIBLE);

			StickerInfo info = EmojiUtil.idExchangeGifImage(this,
					myCollectModel.getTargetTitle());
			// 显示动态表情
			message_gif.setSticker(info);
		} else {
			message.setVisibility(View.VISIBLE);
			message_gif.setVisibility(View.GONE);

			// 表情化文本内容
			message.setText(EmojiUtil.nameExchangeImage(myCollectModel
					.getTargetTitle()));
		}
		// Everything above runs synchronously, so the progress layout is visible only for the
		// duration of this call.
		aq.id(R.id.progressLayout).gone();
	}

	/**
	 * 加载语音
	 */
	void loadVoice() {
		aq.id(R.id.progressLayout).visible();
		aq.id(R.id.collectImage).gone();
		aq.id(R.id.basic_layout).visible();
		aq.id(R.id.message).gone();
		aq.id(R.id.message_gif).gone();
		aq.id(R.id.conLayout).visible();
		aq.id(R.id.editTime).visible();
		aq.id(R.id.collectWebView).gone();
		loadBasicInfo();

		// 下载语音文件
		DownTaskVoiceUtil.downVoiceFile(myCollectModel.getTargetTitle(), aq
				.id(R.id.conLayout).getView(), handler);

		aq.id(R.id.conLayout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is rebuilt on every click from getServerUrl() plus the title and mapped
				// to the local copy's path for playback.
				final String url = getServerUrl()
						+ myCollectModel.getTargetTitle();
				ImageView imageView = (ImageView) v
						.findViewById(R.id.inquirer_send_voice);
				imageView.setTag(false);

				// Toggles on RecoderVoice's playing state: a tap while audio plays stops it, and
				// otherwise it starts this clip.
				if (RecoderVoice.isPlaying()) {
					// 停止播放
					RecoderVoice.stopMusic(null,
							DownTaskVoiceUtil.getLocalPathByVoice(url),
							imageView);
				} else {
					// 播放语音获得当前url的文件真实路径
					RecoderVoice.playMusic(null,
							DownTaskVoiceUtil.getLocalPathByVoice(url),
							imageView);
				}
			}
		});

		aq.id(R.id.progressLayout).gone();
	}

	/**
	 * 加载名片
	 */
	void loadCard() {
		aq.id(R.id.progressLayout).visible();
		aq.id(R.id.collectImage).gone();
		aq.id(R.id.basic_layout).gone();
		aq.id(R.id.message).gone();
		aq.id(R.id.message_gif).gone();
		aq.id(R.id.conLayout).gone();
		aq.id(R.id.editTime).gone();
		// Card mode shows only the web view; the profile block and editTime are hidden.
		aq.id(R.id.collectWebView).visible();

		WebView webView = aq.id(R.id.collectWebView).getWebView();
		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are enabled for the card page, file access is off, and zoom
		// is disabled.
		webSettings.setJavaScriptEnabled(true); // support javascript
		webSettings.setAllowFileAccess(false); // no file access
		webSettings.setSupportZoom(false); // unsupport scale
		webSettings.setUseWideViewPort(true); // set wide width viewport
		webSettings.setDomStorageEnabled(true); // set the storage
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 处理webView 图片加载
				view.getSettings().setBlockNetworkImage(false);
				aq.id(R.id.progressLayout).gone();
				super.onPageFinished(view, url);
			}
		});
		String url = myCollectModel.getActionUrl();
		// 验证参数携带
		if (myCollectModel.getActionUrl() != null
				&& !myCollectModel.getActionUrl().contains("userId")) {
			if (myCollectModel.getActionUrl().contains("?")) {
				url += "&userId=" + uservo.userId;
			} else {
				url += "?userId=" + uservo.userId;
			}
		}
		aq.id(R.id.collectWebView).getWebView().loadUrl(url);

	}

	/**
	 * 加载图片
	 */
	void loadImageView() {
		aq.id(R.id.progressLayout).visible();
		aq.id(R.id.collectImage).visible();
		aq.id(R.id.basic_layout).gone();
		aq.id(R.id.message).gone();
		aq.id(R.id.message_gif).gone();
		aq.id(R.id.conLayout).gone();
		aq.id(R.id.editTime).gone();
		aq.id(R.id.collectWebView).gone();
		// The image URL is Constants.FILE_SERVER_URL plus the title, unlike voice, which prefixes
		// getServerUrl().
		ImageViewTool.asynForShowImage2(Constants.FILE_SERVER_URL
				+ myCollectModel.getTargetTitle(), aq.id(R.id.collectImage)
				.getImageView(), R.drawable.logo_default);
		// Hidden right after the asynchronous load is started, not when the image arrives.
		aq.id(R.id.progressLayout).gone();
	}

	/**
	 * 处理图片或语音的收藏操作
	 */
	void showPicAndVoiceTip() {
		// Image and voice items share this menu, which offers only delete and cancel.
		logoDialog = new ButtonDialog(this, R.style.dialog);
		logoDialog.show();
		logoDialog.addSubmitButton(DELETE, "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks top_layout with a red border, closes the menu, then hands the pressed
				// button to onClick to act on its id.
				aq.id(R.id.top_layout).background(
						R.drawable.task_person_status_red_border);
				logoDialog.dismiss();
				MyCollectDetailActivity.this.onClick(v);
			}
		});
		logoDialog.addCancelButton(CANCEL, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoDialog.dismiss();
			}
		});
		logoDialog.setCanceledOnTouchOutside(true);
		logoDialog.setPosition(Gravity.BOTTOM);
		logoDialog.setFullWidth();
	}

	/**
	 * 文本信息
	 */
	void showTxtTip() {
		logoDialog = new ButtonDialog(this, R.style.dialog);
		logoDialog.show();
		logoDialog.addSubmitButton(EDIT_CONTENT, "编辑内容",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						aq.id(R.id.top_layout).background(
								R.drawable.task_person_status_red_border);
						logoDialog.dismiss();
						MyCollectDetailActivity.this.onClick(v);
					}
				});
		logoDialog.addSubmitButton(COPY_CONTENT, "复制内容",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						aq.id(R.id.top_layout).background(
								R.drawable.task_person_status_red_border);
						logoDialog.dismiss();
						MyCollectDetailActivity.this.onClick(v);
					}
				});
		// Unlike the other buttons, this one forwards without dismissing the menu.
		logoDialog.addSubmitButton(CHANGE_SEND, "转发", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.top_layout).background(
						R.drawable.task_person_status_red_border);
				MyCollectDetailActivity.this.onClick(v);
			}
		});
		logoDialog.addSubmitButton(DELETE, "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.top_layout).background(
						R.drawable.task_person_status_red_border);
				logoDialog.dismiss();
				MyCollectDetailActivity.this.onClick(v);
			}
		});
		logoDialog.addCancelButton(CANCEL, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoDialog.dismiss();
			}
		});
		logoDialog.setCanceledOnTouchOutside(true);
		logoDialog.setPosition(Gravity.BOTTOM);
		logoDialog.setFullWidth();
	}

	/**
	 * 名片信息
	 */
	void showCardTip() {
		logoDialog = new ButtonDialog(this, R.style.dialog);
		logoDialog.show();
		// Card menu: the card's actionUrl is what gets sent, copied or opened.
		logoDialog.addSubmitButton(SEND_FRIEDND, "发送给好友",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						aq.id(R.id.top_layout).background(
								R.drawable.task_person_status_red_border);
						logoDialog.dismiss();
						MyCollectDetailActivity.this.onClick(v);
					}
				});
		logoDialog.addSubmitButton(COPY_URL, "复制链接", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.top_layout).background(
						R.drawable.task_person_status_red_border);
				logoDialog.dismiss();
				MyCollectDetailActivity.this.onClick(v);
			}
		});
		logoDialog.addSubmitButton(OPEN_IN_BROAST, "在浏览器中打开",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						aq.id(R.id.top_layout).background(
								R.drawable.task_person_status_red_border);
						logoDialog.dismiss();
						MyCollectDetailActivity.this.onClick(v);
					}
				});
		logoDialog.addSubmitButton(DELETE, "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.top_layout).background(
						R.drawable.task_person_status_red_border);
				logoDialog.dismiss();
				MyCollectDetailActivity.this.onClick(v);
			}
		});
		logoDialog.addCancelButton(CANCEL, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoDialog.dismiss();
			}
		});
		logoDialog.setCanceledOnTouchOutside(true);
		logoDialog.setPosition(Gravity.BOTTOM);
		logoDialog.setFullWidth();
	}

	/**
	 * 点击弹出操作菜单并处理菜单操作
	 */
	@Override
	public void onClick(final View v) {
		// The base class handles the click first, then the switch below routes the header button
		// and the menu actions.
		super.onClick(v);
		switch (v.getId()) {
		// The header's more button opens the menu matching the item type; image and voice share
		// one menu.
		case R.id.rightImage:// 工具
			if (MessageType.TYPE_TEXT.equals(myCollectModel.getTargetType())) {
				showTxtTip();
			} else if (MessageType.TYPE_IMAGE.equals(myCollectModel
					.getTargetType())) {
				showPicAndVoiceTip();
			} else if (MessageType.TYPE_VOICE.equals(myCollectModel
					.getTargetType())) {
				showPicAndVoiceTip();
			} else if (MessageType.TYPE_CARD.equals(myCollectModel
					.getTargetType())) {
				showCardTip();
			}
			break;
		// Asks for confirmation; "sure" shows progress and sends a delete request carrying favId,
		// and the outcome arrives in response.
		case DELETE:
			final Dialog2Horbtn hor = new Dialog2Horbtn(v.getContext(),
					R.style.dialog, "您确定删除该收藏吗？");
			hor.show();
			hor.findViewById(R.id.sure).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View diaview) {
							Map<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("favId", myCollectModel.getFavId());
							aq.id(R.id.progressLayout).visible();
							send(ReceiviType.DEL_CONTENT_FAVORITE,
									getCmdId(), BroadcastType.DeleteCollect,
									dataMap);
						}
					});
			hor.findViewById(R.id.close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hor.dismiss();
						}
					});
			break;
		// Opens actionUrl with the generic VIEW action so the system picks a handler.
		case OPEN_IN_BROAST:
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(myCollectModel.getActionUrl()));
			startActivity(intent);
			break;
		case COPY_URL:
			ChatUtil.copy(myCollectModel.getActionUrl(), v.getContext());
			break;
		// Forwards the card's actionUrl to SendOtherActivity as a plain text message.
		case SEND_FRIEDND:
			intent = new Intent(v.getContext(), SendOtherActivity.class);
			intent.putExtra("copyMsg", myCollectModel.getActionUrl());
			intent.putExtra("msgtype", MessageType.TYPE_TEXT);
			v.getContext().startActivity(intent);
			break;
		// Forwards the title with the item's own type, so the receiving screen gets the content as
		// originally stored.
		case CHANGE_SEND:
			intent = new Intent(v.getContext(), SendOtherActivity.class);
			intent.putExtra("copyMsg", myCollectModel.getTargetTitle());
			intent.putExtra("msgtype", myCollectModel.getTargetType());
			v.getContext().startActivity(intent);
			break;
		case COPY_CONTENT:
			ChatUtil.copy(myCollectModel.getTargetTitle(), v.getContext());
			break;
		// Opens the editor with the current model; the edited copy returns through
		// onActivityResult under RETURN_CODE.
		case EDIT_CONTENT:
			intent = new Intent(v.getContext(), MyCollectEditActivity.class);
			intent.putExtra(COLLECT_MODEL, myCollectModel);
			startActivityForResult(intent, RETURN_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void response(int code, ResultObject des) {
		super.response(code, des);
		// Only delete replies are handled. On success the page toasts, reports RETURN_OK and
		// closes; the progress layout is hidden either way.
		if (des.getCmdType().equals(ReceiviType.DEL_CONTENT_FAVORITE)) {
			if (des.isSuccess()) {
				ToastUtil.showShortMsg(MyCollectDetailActivity.this,
						des.getDesc());
				setResult(RETURN_OK);
				finish();
			}
			aq.id(R.id.progressLayout).gone();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts the edit only when the editor returned RETURN_OK with a COLLECT_MODEL extra,
		// then swaps in the new model, re-renders through initView and sets RESULT_OK for this
		// page's caller.
		if (requestCode == RETURN_CODE && resultCode == RETURN_OK && data != null
				&& data.getExtras() != null
				&& data.getExtras().containsKey(COLLECT_MODEL)) {
			myCollectModel = (MyCollectModel) data
					.getSerializableExtra(COLLECT_MODEL);
			initView();
			setResult(RESULT_OK);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle to the sticker SDK, paired with onPause below.
		StickerConfig.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StickerConfig.onPause(this);
	}
}
