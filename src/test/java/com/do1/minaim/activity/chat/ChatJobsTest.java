package com.do1.minaim.activity.chat;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.do1.minaim.activity.chat.baiduMap.LocationOverlayActivity;
import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.activity.chat.widght.ChatPreviewPriceActivity;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.Des3;
import com.do1.minaim.activity.contact.ContactDetailActivity;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.activity.index.IndexJobsTest;
import com.do1.minaim.activity.me.setting.MyCollectActivity;
import com.do1.minaim.activity.messagecenter.MessageCenterSettingActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;

import com.norromex.show.sdk.StickerImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.StickerTestSupport;

/** One-to-one chat from the start: 张伟 logged in, 李娜 a peer on her own connection */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	Peer lina;

	@Before
	public void setUp() throws Exception {
		freshApp();
		loginToMain();
		lina = new Peer("13800000002", "88888888");
	}

	@After
	public void tearDown() throws Exception {
		lina.close();
		stopServers();
	}

	/**
	 * the stand-in servers started, and the app's static state as a new process has it: the tests share one JVM, where
	 * screens are never destroyed and the selections of the pickers (Wechat, MutilChat) and the sticker SDK stay
	 */
	public static void freshApp() throws Exception {
		StickerTestSupport.resetSdk();
		Wechat.clear();
		Wechat.skipClearOnce = false;
		MutilChat.clear();
		MessageCenterSettingActivity.dataMap = null;
		startServers();
	}

	/** opens the chat with 李娜 from her contact page's "发消息" */
	static Chat2Activity openChatWithLina() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("userId", "u1002")
				.putExtra("personName", "李娜");
		ContactDetailActivity detail = (ContactDetailActivity) build(intent);
		waitUntil("the contact's details", STEP, () -> "1".equals("" + detail.findViewById(R.id.id_btn_send_eim).getTag()));
		click(detail, R.id.id_btn_send_eim);
		return (Chat2Activity) followNext();
	}

	/** builds the next chat screen the app starts, passing over the screens started before it */
	static Chat2Activity nextChat() {
		for (int i = 0; i < 10; i++) {
			Intent intent = nextStartedIntent(STEP);
			if (intent.getAction() != null && intent.getAction().endsWith(".chat.Chat2Activity")) {
				return (Chat2Activity) build(intent);
			}
		}
		throw new AssertionError("no chat started");
	}

	/** the activity's last request for a result to a screen of this name (class or action), passing over the screens started before */
	static ShadowActivity.IntentForResult request(Activity activity, String screen) {
		for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			String name = r.intent.getComponent() != null ? r.intent.getComponent().getClassName() : "" + r.intent.getAction();
			if (name.endsWith(screen)) {
				return r;
			}
		}
		throw new AssertionError("no request for " + screen);
	}

	/** builds the screen asked for by the request, and hands its result back to the activity when the screen has finished */
	static void result(Activity activity, ShadowActivity.IntentForResult request, Activity screen) {
		shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** waits until the server's replies to the messages sent to the target are in (each line is handled on its own thread) */
	static void acked(String targetId) {
		waitUntil("the server's replies", STEP, () -> history(targetId).stream().noneMatch(v -> "1".equals(v.isSendOK)));
	}

	static List<ChatDataVO> history(String targetId) {
		return Constants.dbManager.query(BaseActivity.uservo.userId, 0, 50, targetId);
	}

	/** send a text: the row shows at once, the server stores and pushes it, its reply's msgId and sendTime update the row */
	@Test
	public void sendText() throws Exception {
		Chat2Activity chat = openChatWithLina();
		assertEquals("李娜", ((TextView) chat.findViewById(R.id.centerTitle)).getText().toString());
		type(chat, R.id.inputText, "下午三点开会");
		click(chat, R.id.inputbutton);
		assertEquals("", ((TextView) chat.findViewById(R.id.inputText)).getText().toString());
		assertEquals(1, chat.layout_2.getChildCount());

		JSONObject push = lina.push("TEXTMSG");
		assertEquals("下午三点开会", push.getJSONObject("msgSummary").getString("content"));
		waitUntil("the server's reply", STEP, () -> "0".equals(history("u1002").get(0).isSendOK));
		ChatDataVO row = history("u1002").get(0);
		assertEquals(push.getString("msgId"), row.msgId);
		assertEquals(push.getString("sendTime"), row.createTime);
	}

	static JSONObject text(String to, String content) throws Exception {
		return new JSONObject().put("target", to).put("targetType", "0").put("msgType", "TEXT").put("msgContent", content)
				.put("chatId", "c").put("needReceipt", "0");
	}

	/** receive: a TEXTMSG push is stored and shown in the open chat; a long one is completed by MSG_INFO; another conversation's message is counted and notified */
	@Test
	public void receiveText() throws Exception {
		Chat2Activity chat = openChatWithLina();
		lina.request("SEND_MSG", text("u1001", "收到请回复"));
		waitUntil("the pushed message in the chat", STEP, () -> chat.layout_2.getChildCount() == 1);
		ChatDataVO got = history("u1002").get(0);
		assertEquals("收到请回复", got.message);
		assertEquals("0", got.isMyself);
		assertEquals("收到请回复", ((TextView) chat.layout_2.getChildAt(0).findViewById(R.id.tv_chatcontent)).getText().toString());

		String longText = new String(new char[600]).replace('\0', '长');
		lina.request("SEND_MSG", text("u1001", longText));
		waitUntil("the long message completed by MSG_INFO", STEP, () -> chat.layout_2.getChildCount() == 2);
		assertTrue(history("u1002").stream().anyMatch(v -> longText.equals(v.message)));

		try (Peer wang = new Peer("13800000003", "123456")) {
			wang.request("SEND_MSG", text("u1001", "第一条"));
			wang.request("SEND_MSG", text("u1001", "明天出差"));
			waitUntil("王强's messages stored", STEP, () -> history("u1003").size() == 2);
			assertEquals(2, chat.layout_2.getChildCount());
			waitUntil("the notification", STEP, () -> notificationText().contains("您收到2条新"));
			assertEquals(2, Constants.dbManager.getCountUnread());
		}
	}

	/** an emoji from the panel goes out in the text; a sticker tapped in its package is sent as its id and drawn as a sticker */
	@Test
	public void sendEmojiAndSticker() throws Exception {
		Chat2Activity chat = openChatWithLina();
		click(chat, R.id.btnEmo);
		GridView emojis = (GridView) ((ViewGroup) chat._panel.popupWindow.getContentView().findViewById(com.norromex.show.sdk.R.id.emojis_pager)).getChildAt(0).findViewById(com.norromex.show.sdk.R.id.emoticons_grid);
		emojis.getAdapter().getView(0, null, emojis).findViewById(com.norromex.show.sdk.R.id.item_root).performClick();
		click(chat, R.id.inputbutton);
		assertEquals("(微笑)", lina.push("TEXTMSG").getJSONObject("msgSummary").getString("content"));

		if (!chat._panel.isPopup()) {
			click(chat, R.id.btnEmo);
		}
		LinearLayout tabs = (LinearLayout) ((ViewGroup) chat._panel.popupWindow.getContentView().findViewById(com.norromex.show.sdk.R.id.scrollview)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		ViewGroup stickers = chat._panel.popupWindow.getContentView().findViewById(com.norromex.show.sdk.R.id.stickers_pager);
		waitUntil("the sticker page", STEP, () -> stickers.getChildCount() > 0);
		View sticker = ((GridView) stickers.getChildAt(0).findViewById(com.norromex.show.sdk.R.id.emoticons_grid)).getChildAt(1);
		sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sticker.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("[sticker]basic/nod", lina.push("TEXTMSG").getJSONObject("msgSummary").getString("content"));
		View row = chat.layout_2.getChildAt(chat.layout_2.getChildCount() - 1);
		assertEquals("basic/nod", ((StickerImageView) row.findViewById(R.id.tv_chatcontent)).getSticker().stickerID());
	}

	/** voice: hold to record, release to send; the file is uploaded over HTTP and its url sent; a voice received is downloaded and played */
	@Test
	public void sendAndPlayVoice() throws Exception {
		Chat2Activity chat = openChatWithLina();
		View speak = chat.findViewById(R.id.inquirer_press_speak);
		speak.performLongClick();
		assertNotNull(chat.mMediaRecorder);
		Files.write(chat.mRecAudioFile.toPath(), "#!AMR\n录音".getBytes(StandardCharsets.UTF_8));
		int[] bar = new int[2];
		chat.findViewById(R.id.lay_inquirer_bottom).getLocationOnScreen(bar);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, bar[1] + 5, 0));
		assertNull(chat.mMediaRecorder);
		JSONObject push = lina.push("TEXTMSG");
		assertEquals("VOICE", push.getString("msgType"));
		String url = push.getJSONObject("msgSummary").getString("content");
		assertTrue(url, url.startsWith("upload/") && url.endsWith(".amr"));
		assertEquals("#!AMR\n录音", new String(download(url), StandardCharsets.UTF_8));

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		lina.request("SEND_MSG", text("u1001", url).put("msgType", "VOICE"));
		waitUntil("the voice received", STEP, () -> chat.layout_2.getChildCount() == 2);
		ChatDataVO got = history("u1002").stream().filter(v -> "0".equals(v.isMyself)).findFirst().get();
		assertEquals("#!AMR\n录音", new String(Files.readAllBytes(new File(got.message).toPath()), StandardCharsets.UTF_8));
		chat.layout_2.getChildAt(1).findViewById(R.id.conLayout).performClick();
		assertTrue(RecoderVoice.isPlaying());
		assertEquals(DataSource.toDataSource(got.message), shadowOf(RecoderVoice.mediaPlayer).getDataSource());
		RecoderVoice.mediaPlayer.stop();
	}

	/** an image: picked from the gallery, previewed, compressed and uploaded, then sent by its url; a tap shows it full size */
	@Test
	public void sendImage() throws Exception {
		Chat2Activity chat = openChatWithLina();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(chat, R.id.chat_add_add);
		click(chat, R.id.chat_add_price);
		Intent gallery = request(chat, Intent.ACTION_GET_CONTENT).intent;
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		ShadowActivity.IntentForResult preview = request(chat, "PreviewPriceActivity");
		PreviewPriceActivity previewActivity = (PreviewPriceActivity) build(preview.intent);
		waitUntil("the preview", STEP, () -> ((ImageView) previewActivity.findViewById(R.id.preview_price)).getDrawable() != null);
		click(previewActivity, R.id.inputbutton);
		result(chat, preview, previewActivity);

		JSONObject push = lina.push("TEXTMSG");
		assertEquals("IMG", push.getString("msgType"));
		String url = push.getJSONObject("msgSummary").getString("content");
		assertTrue(url, url.startsWith("upload/") && url.endsWith("horizontal.jpg"));
		byte[] jpeg = download(url);
		Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(600, uploaded.getWidth());
		assertEquals(300, uploaded.getHeight());
		waitUntil("the row's url", STEP, () -> url.equals(history("u1002").get(0).message));

		chat.layout_2.getChildAt(0).findViewById(R.id.tv_chatcontent).performClick();
		ChatPreviewPriceActivity full = (ChatPreviewPriceActivity) followNext();
		assertEquals("1/1", ((TextView) full.findViewById(R.id.centerTitle)).getText().toString());
		assertEquals(1, ((ViewPager) full.findViewById(R.id.hackyviewpager)).getAdapter().getCount());
	}

	/** a location: the Baidu stand-in's fix on LocationOverlayActivity, "发送" hands it to the chat, a tap on the row shows it */
	@Test
	public void sendLocation() throws Exception {
		System.setProperty("location.address", "广州市天河区体育西路");
		try {
			Chat2Activity chat = openChatWithLina();
			click(chat, R.id.chat_add_add);
			click(chat, R.id.getlocation);
			LocationOverlayActivity map = (LocationOverlayActivity) followNext();
			idle();
			assertTrue(((TextView) map.findViewById(R.id.popinfo)).getText().toString().startsWith("广州市天河区体育西路"));
			click(map, R.id.rightImage);
			JSONObject push = lina.push("TEXTMSG");
			assertEquals("MAP", push.getString("msgType"));
			assertEquals("广州市天河区体育西路,113.2644,23.1291", push.getJSONObject("msgSummary").getString("content"));
			View row = chat.layout_2.getChildAt(0);
			assertEquals("广州市天河区体育西路", ((TextView) row.findViewById(R.id.tv_addr)).getText().toString());
			row.findViewById(R.id.tv_chatcontent).performClick();
			Intent shown = nextStartedIntent(STEP);
			assertEquals(23.1291, shown.getDoubleExtra("mLat", 0), 1e-9);
			assertEquals("广州市天河区体育西路", shown.getStringExtra("locateAddr"));
		} finally {
			System.clearProperty("location.address");
		}
	}

	/** a card received is drawn as a web view of its page on the file server */
	@Test
	public void receiveCard() throws Exception {
		Chat2Activity chat = openChatWithLina();
		String card = new JSONObject().put("title", "季度报告").put("cardUrl", "upload/report.html").put("height", 120)
				.put("detailUrl", "upload/report.html").put("orignalUrl", httpBase() + "upload/report.html").toString();
		lina.request("SEND_MSG", text("u1001", card).put("msgType", "CARD"));
		waitUntil("the card", STEP, () -> chat.layout_2.getChildCount() == 1);
		WebView web = chat.layout_2.getChildAt(0).findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(httpBase() + "upload/report.html"));
		// the chat list shows the card's title, not the JSON stored while the chat is open
		ListView chats = build(new Intent(ActivityNames.IndexActivity)).findViewById(R.id.listview);
		assertNotNull(IndexJobsTest.row(chats, "季度报告"));
	}

	/** a receipt message: the reader's MSG_READED comes back as the IMPORTANTREAD push; one received shows its banner and is marked read */
	@Test
	public void receiptMessage() throws Exception {
		Chat2Activity chat = openChatWithLina();
		click(chat, R.id.getReturnInfo);
		type(chat, R.id.inputText, "请确认收到合同");
		click(chat, R.id.inputbutton);
		assertFalse("the toggle resets after sending", chat.needReturn);
		JSONObject push = lina.push("TEXTMSG");
		assertEquals("1", push.getString("needReceipt"));
		View row = chat.layout_2.getChildAt(0);
		assertEquals(View.GONE, row.findViewById(R.id.tv_status).getVisibility());
		acked("u1002");
		lina.request("MSG_READED", new JSONObject().put("msgId", push.getString("msgId")));
		waitUntil("the IMPORTANTREAD push shown", STEP, () -> row.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE);
		waitUntil("the read status stored", STEP, () -> "2".equals(history("u1002").get(0).isSendOK));
		Chat2Activity reopened = openChatWithLina();
		waitUntil("the history", STEP, () -> reopened.layout_2.getChildCount() == 1);
		assertEquals(View.VISIBLE, reopened.layout_2.getChildAt(0).findViewById(R.id.tv_status).getVisibility());

		JSONObject sent = lina.request("SEND_MSG", text("u1001", "明早九点到岗").put("needReceipt", "1"));
		waitUntil("the receipt banner", STEP, () -> reopened.findViewById(R.id.chattip).getVisibility() == View.VISIBLE);
		assertEquals("您有1条" + reopened.getString(R.string.import_info_count) + "，请点击查看！",
				((TextView) reopened.findViewById(R.id.tv_tips)).getText().toString());
		click(reopened, R.id.chattip);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("明早九点到岗", ((TextView) dialog.findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals(sent.getJSONObject("data").getString("msgId"), lina.push("IMPORTANTREAD").getString("msgId"));
		dialog.findViewById(R.id.sure).performClick();
		idle();
		assertEquals(View.GONE, reopened.findViewById(R.id.chattip).getVisibility());
	}

	/** a confidential message: sent encrypted; one received shows locked until the safe code is checked by SAFE_CODE_VALID */
	@Test
	public void confidentialMessage() throws Exception {
		Chat2Activity chat = openChatWithLina();
		click(chat, R.id.privateMsg);
		type(chat, R.id.inputText, "新密码是4321");
		click(chat, R.id.inputbutton);
		JSONObject push = lina.push("TEXTMSG");
		String content = push.getJSONObject("msgSummary").getString("content");
		assertTrue(content.startsWith(ChatUtil.privateKey));
		assertEquals("新密码是4321", Des3.decode(content.substring(ChatUtil.privateKey.length())));
		acked("u1002");
		lina.request("MSG_READED", new JSONObject().put("msgId", push.getString("msgId")));
		waitUntil("the read status stored", STEP, () -> "2".equals(history("u1002").get(0).isSendOK));
		Chat2Activity reopened = openChatWithLina();
		waitUntil("the history", STEP, () -> reopened.layout_2.getChildCount() == 1);
		assertEquals(View.VISIBLE, reopened.layout_2.getChildAt(0).findViewById(R.id.tv_status).getVisibility());

		lina.request("SEND_MSG", text("u1001", ChatUtil.privateKey + Des3.encode("保险柜密码0815")).put("needReceipt", "1"));
		waitUntil("the locked row", STEP, () -> reopened.layout_2.getChildCount() == 2);
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.chattip_pri).getVisibility());
		reopened.layout_2.getChildAt(1).findViewById(R.id.tv_chatcontent).performClick();
		((TextView) reopened.common.findViewById(R.id.safePassword)).setText("654321");
		reopened.common.findViewById(R.id.sure).performClick();
		waitUntil("the refusal", STEP, () -> "安全码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(reopened.common.isShowing());
		((TextView) reopened.common.findViewById(R.id.safePassword)).setText(PASSWORD);
		reopened.common.findViewById(R.id.sure).performClick();
		waitUntil("the safe code accepted", STEP, () -> reopened.safeValid);
		assertFalse(reopened.common.isShowing());
		assertEquals("保险柜密码0815", ((TextView) reopened.importantDialog.findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	/** a message's long-press menu item, as a user picks it */
	static void menu(View row, String item) {
		row.findViewById(R.id.tv_chatcontent).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals("" + items.getItem(i))) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** forward: "转发" opens SendOtherActivity, a conversation is picked and confirmed, the chat opened with copyMsg sends it */
	@Test
	public void forwardMessage() throws Exception {
		try (Peer wang = new Peer("13800000003", "123456")) {
			wang.request("SEND_MSG", text("u1001", "你好"));
			Chat2Activity chat = openChatWithLina();
			lina.request("SEND_MSG", text("u1001", "会议纪要：下周一发布"));
			waitUntil("the message", STEP, () -> chat.layout_2.getChildCount() == 1 && history("u1003").size() == 1);
			menu(chat.layout_2.getChildAt(0), "转发");
			SendOtherActivity forward = (SendOtherActivity) followNext();
			type(forward, R.id.keyword, "王强");
			idle();
			ListView list = forward.findViewById(R.id.listview);
			assertEquals(1, list.getAdapter().getCount());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertEquals("发送给：王强", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
			confirm.findViewById(R.id.sure).performClick();
			Chat2Activity toWang = nextChat();
			assertEquals("u1003", toWang.targetId);
			assertEquals("会议纪要：下周一发布", wang.push("TEXTMSG").getJSONObject("msgSummary").getString("content"));
			assertTrue(history("u1003").stream().anyMatch(v -> "会议纪要：下周一发布".equals(v.message) && "1".equals(v.isMyself)));
		}
	}

	/** favourite: "收藏" sends CREATE_CONTENT_FAVORITE; the favourite is then in the user's favourites list */
	@Test
	public void favouriteMessage() throws Exception {
		Chat2Activity chat = openChatWithLina();
		lina.request("SEND_MSG", text("u1001", "报销流程：先填单再审批"));
		waitUntil("the message", STEP, () -> chat.layout_2.getChildCount() == 1);
		menu(chat.layout_2.getChildAt(0), "收藏");
		waitUntil("the server's answer", STEP, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		MyCollectActivity favourites = build(MyCollectActivity.class);
		ListView list = favourites.findViewById(R.id.listView);
		waitUntil("the favourites list", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& "报销流程：先填单再审批".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message)).getText().toString()));
	}

	/** search the history: the settings' "查找聊天记录" opens FindChatActivity, which lists the messages holding the words typed */
	@Test
	public void searchHistory() throws Exception {
		Chat2Activity chat = openChatWithLina();
		lina.request("SEND_MSG", text("u1001", "合同在共享盘"));
		lina.request("SEND_MSG", text("u1001", "明天见"));
		waitUntil("the messages", STEP, () -> chat.layout_2.getChildCount() == 2);
		click(chat, R.id.rightImage);
		ChatSetActivity set = (ChatSetActivity) build(request(chat, "ChatSetActivity").intent);
		click(set, R.id.findLayout);
		FindChatActivity find = (FindChatActivity) followNext();
		type(find, R.id.keyword, "合同");
		idle();
		ListView list = find.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("合同在共享盘", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());
		type(find, R.id.keyword, "周末");
		idle();
		assertEquals(View.VISIBLE, find.findViewById(R.id.nullText).getVisibility());
	}

	/** a file from the HTTP stand-in, as a receiver downloads it */
	static byte[] download(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(httpBase() + url).openStream()) {
			return in.readAllBytes();
		}
	}

	static String notificationText() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		StringBuilder sb = new StringBuilder();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			sb.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		return sb.toString();
	}
}
