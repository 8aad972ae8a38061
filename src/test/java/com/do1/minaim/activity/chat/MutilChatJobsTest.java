package com.do1.minaim.activity.chat;

import static com.do1.minaim.activity.chat.ChatJobsTest.*;
import static com.do1.minaim.activity.chat.GroupChatJobsTest.*;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.activity.contact.ChooseContactActivity;
import com.do1.minaim.activity.contact.DoMoreActivity;
import com.do1.qiwei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** The multi-party phone call from the start: people picked in the contacts, then by department, roster and search */
@RunWith(RobolectricTestRunner.class)
public class MutilChatJobsTest {
	@Before
	public void setUp() throws Exception {
		freshApp();
		loginToMain();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** ticks the row showing this name in the picker's list */
	static void tick(ListView list, String name) {
		waitUntil(name + " in the list", STEP, () -> row(list, name) != null);
		row(list, name).findViewById(R.id.clayout).performClick();
		idle();
	}

	/** contacts' multi-select, "更多", "多方通话"; more people by department (LIST_NODE_PERSON), roster and search; MULTI_TEL_CMD */
	@Test
	public void multiPartyCall() throws Exception {
		ChooseContactActivity contacts = build(ChooseContactActivity.class);
		pick(contacts, "李娜");
		click(contacts, R.id.more);
		DoMoreActivity more = (DoMoreActivity) followNext();
		click(more, R.id.mutil_chat);
		MutilChatActivity call = (MutilChatActivity) followNext();
		TextView start = call.findViewById(R.id.start_mutil_chat);
		assertEquals("开始多方通话(2)人", start.getText().toString());

		click(call, R.id.rightImage);
		ShadowActivity.IntentForResult add = request(call, "MutilChooseContactActivity");
		MutilChooseContactActivity picker = (MutilChooseContactActivity) build(add.intent);
		ListView list = picker.findViewById(R.id.list_view);
		tick(list, "市场部");
		waitUntil("the department's people", STEP, () -> MutilChat.isExistUserId("u1007"));
		click(picker, R.id.rightBtn);
		tick(list, "王强");
		type(picker, R.id.keyword, "黄磊");
		click(picker, R.id.searchYun);
		tick(list, "黄磊");
		click(picker, R.id.sure);
		result(call, add, picker);
		idle();
		assertEquals("开始多方通话(5)人", start.getText().toString());

		click(call, R.id.start_mutil_chat);
		waitUntil("the call started", STEP, () -> "多方通话已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));

		// from a one-to-one chat with 李娜: her number and mine go into the call
		MutilChatActivity direct = (MutilChatActivity) build(new Intent(call, MutilChatActivity.class)
				.putExtra("targetId", "u1002").putExtra("name", "李娜"));
		ShadowToast.reset();
		click(direct, R.id.start_mutil_chat);
		waitUntil("the call started", STEP, () -> "多方通话已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
	}
}
