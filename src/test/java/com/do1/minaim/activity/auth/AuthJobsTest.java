package com.do1.minaim.activity.auth;

import static com.do1.minaim.activity.contact.ContactCardJobsTest.*;
import static com.do1.minaim.activity.contact.ContactJobsTest.*;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.do1.minaim.R;
import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.Des3;
import com.do1.minaim.activity.contact.ContactJobsTest;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.Peer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The auth screens and the dialogs on the contact, chat and discover paths, shown and acted on from the start */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

	@Before
	public void setUp() throws Exception {
		new ContactJobsTest().setUp();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	@Test
	public void welcomeGreetsTheUserAndEntersTheApp() {
		loginToMain();
		Activity welcome = build(WelcomeActivity.class);
		assertEquals("张伟(总经理办公室)", text(welcome, R.id.name));
		click(welcome, R.id.goBtn);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void signingInElsewhereShowsTheExitDialog() throws Exception {
		contactTab(loginToMain());
		// 张伟 signs in on another device: KICKOUT, back to the login screen with the notice
		try (Peer other = new Peer("13800000001", "123456")) {
			Intent login = nextStartedIntent(STEP);
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			build(login);
			Dialog exit = ShadowDialog.getLatestDialog();
			assertTrue(exit instanceof DialogExit);
			assertTrue(exit.isShowing());
			assertTrue(((android.widget.TextView) exit.findViewById(R.id.content)).getText().toString().contains("在其他设备上登录"));
			exit.findViewById(R.id.sure).performClick();
			assertFalse(exit.isShowing());
		}
	}

	/** the chat with a person or group, as the app opens it */
	static Activity chat(String chatId, String targetId, String name, String isGroupChat) {
		return build(new Intent(ActivityNames.Chat2Activity).putExtra("chatId", chatId).putExtra("targetId", targetId)
				.putExtra("name", name).putExtra("isGroupChat", isGroupChat));
	}

	static JSONObject message(String to, String content, String needReceipt) throws Exception {
		return new JSONObject().put("chatId", "u1001_u1002").put("target", to).put("targetType", "0").put("targetName", "张伟")
				.put("msgType", "TEXT").put("msgContent", content).put("needReceipt", needReceipt);
	}

	@Test
	public void importantMessageShowsInItsDialogUntilRead() throws Exception {
		loginToMain();
		try (Peer lina = new Peer("13800000002", "88888888")) {
			assertEquals(0, lina.request("SEND_MSG", message("u1001", "明天九点开会", "1")).getInt("code"));
			waitUntil("the important message", STEP, () -> Constants.dbManager.getUnreadImpList("u1002").size() == 1);
			Activity chat = chat("u1001_u1002", "u1002", "李娜", "0");
			waitUntil("the tip", STEP, () -> chat.findViewById(R.id.chattip).getVisibility() == View.VISIBLE);
			click(chat, R.id.chattip);
			Dialog important = ShadowDialog.getLatestDialog();
			assertTrue(important instanceof DialogImportant);
			assertEquals("未读重要消息(1)", dialogText(important, R.id.title));
			assertEquals("确定", dialogText(important, R.id.sure));
			// read: the sender hears of it (MSG_READED, the IMPORTANTREAD push)
			important.findViewById(R.id.sure).performClick();
			assertFalse(important.isShowing());
			assertEquals("u1001", lina.push("IMPORTANTREAD").getString("userId"));
			waitUntil("read", STEP, () -> Constants.dbManager.getUnreadImpList("u1002").isEmpty());
		}
	}

	static String dialogText(Dialog d, int id) {
		return ((android.widget.TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void privateMessageAsksTheSafeCodeThenShows() throws Exception {
		loginToMain();
		try (Peer lina = new Peer("13800000002", "88888888")) {
			String secret = ChatUtil.privateKey + Des3.encode("工资单已发");
			lina.request("SEND_MSG", message("u1001", secret, "1"));
			waitUntil("the private message", STEP, () -> Constants.dbManager.getUnreadPriList("u1002").size() == 1);
			Activity chat = chat("u1001_u1002", "u1002", "李娜", "0");
			waitUntil("the tip", STEP, () -> chat.findViewById(R.id.chattip_pri).getVisibility() == View.VISIBLE);
			click(chat, R.id.chattip_pri);
			Dialog code = ShadowDialog.getLatestDialog();
			assertTrue(code instanceof DialogCommon);
			// a wrong safe code is refused (SAFE_CODE_VALID); the right one opens the message
			((android.widget.EditText) code.findViewById(R.id.safePassword)).setText("000000");
			code.findViewById(R.id.sure).performClick();
			waitUntil("the refusal", STEP, () -> "安全码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
			assertTrue(code.isShowing());
			((android.widget.EditText) code.findViewById(R.id.safePassword)).setText(PASSWORD);
			code.findViewById(R.id.sure).performClick();
			waitUntil("the private message's dialog", STEP, () -> ShadowDialog.getLatestDialog() instanceof DialogImportant);
			Dialog message = ShadowDialog.getLatestDialog();
			assertFalse(code.isShowing());
			assertEquals("未读机密消息(1)", dialogText(message, R.id.title));
			assertTrue(((android.widget.TextView) message.findViewById(R.id.lv_view).findViewById(R.id.tv_chatcontent)).getText().toString().contains("工资单已发"));
			message.findViewById(R.id.sure).performClick();
			assertFalse(message.isShowing());
		}
	}

	@Test
	public void readReceiptsListWhoHasRead() throws Exception {
		loginToMain();
		try (Peer wang = new Peer("13800000003", "123456")) {
			Activity chat = chat("g2001", "g2001", "技术交流群", "1");
			click(chat, R.id.getReturnInfo);
			type(chat, R.id.inputText, "周五发版");
			click(chat, R.id.inputbutton);
			JSONObject pushed = wang.push("TEXTMSG");
			assertEquals("1", pushed.getString("needReceipt"));
			wang.request("MSG_READED", new JSONObject().put("msgId", pushed.getString("msgId")));
			// the message's receipt icon: READER_LIST, the read and unread lists
			View receipt = chat.findViewById(R.id.iv_return);
			View row = receipt;
			while (row.getTag() == null) {
				row = (View) row.getParent();
			}
			String cmdId = "" + row.getTag();
			waitUntil("the message sent", STEP, () -> pushed.optString("msgId").equals(Constants.dbManager.findChatByCmdIdOrMsgId(cmdId).msgId));
			receipt.performClick();
			waitUntil("the read list", STEP, () -> ShadowDialog.getLatestDialog() instanceof DialogRead);
			Dialog read = ShadowDialog.getLatestDialog();
			assertEquals("已读(1)人", dialogText(read, R.id.tab1));
			assertTrue(dialogText(read, R.id.tab2).startsWith("未读(3)"));
			read.findViewById(R.id.tab2).performClick();
			assertEquals(3, ((android.widget.ListView) read.findViewById(R.id.listview)).getAdapter().getCount());
			read.findViewById(R.id.sure).performClick();
			assertFalse(read.isShowing());
		}
	}
}
