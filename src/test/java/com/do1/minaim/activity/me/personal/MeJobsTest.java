package com.do1.minaim.activity.me.personal;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.me.setting.MyCollectActivity;
import com.do1.minaim.activity.me.setting.SettingMainActivity;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab and my info: the rows, each field edited (CONTACT_SELF_MODIFY), the password (CHANGE_PWD_CMD), big avatar, card, level */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** logs the seed user in and opens the me tab of the main screen */
	public static Activity openMe() {
		MainActivity main = loginToMain();
		click(main, R.id.tab4);
		return main.getCurrentActivity();
	}

	/** the user's own info screen, opened from the me tab */
	static PersonInfoActivity openMyInfo() {
		Activity me = openMe();
		click(me, R.id.id_layoutInfo);
		return (PersonInfoActivity) followNext();
	}

	/** clicks a row of my info and builds the editor it opens */
	static PersonalItemActivity openEditor(PersonInfoActivity info, int row) {
		click(info, row);
		return (PersonalItemActivity) followNext();
	}

	/** the editor's answer reaches my info when it finishes, as the framework hands it back */
	static void returnTo(PersonInfoActivity info, PersonalItemActivity item) {
		waitUntil("the editor to finish", STEP, item::isFinishing);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, shadowOf(item).getResultCode(),
				shadowOf(item).getResultIntent());
	}

	/** the me tab: name and mobile, its rows open settings, my info and favourites; the library's me screen also my card */
	@Test
	public void meTabOpensItsRows() {
		Activity me = openMe();
		assertTrue(me instanceof com.do1.qiwei.activity.me.personal.PersonalMain);
		assertEquals("张伟", text(me, R.id.id_name));
		assertEquals("手机号:" + MOBILE, text(me, R.id.id_position));
		assertEquals(View.GONE, me.findViewById(R.id.myinfoLayout).getVisibility());

		click(me, R.id.id_setting_row);
		assertTrue(followNext() instanceof SettingMainActivity);
		click(me, R.id.id_layoutInfo);
		assertTrue(followNext() instanceof com.do1.qiwei.activity.me.personal.PersonInfoActivity);
		click(me, R.id.id_collect);
		assertTrue(followNext() instanceof MyCollectActivity);

		PersonalMain library = build(PersonalMain.class);
		assertEquals(View.VISIBLE, library.findViewById(R.id.myinfoLayout).getVisibility());
		click(library, R.id.myinfoLayout);
		Activity card = followNext();
		assertTrue(card instanceof MyCardInfoActivity);
		assertEquals("张伟 总经理办公室 总经理 13800000001 zhangwei@qiwei.example", text(card, R.id.id_name) + " " + text(card, R.id.id_deptName)
				+ " " + text(card, R.id.id_position) + " " + text(card, R.id.id_mobile) + " " + text(card, R.id.id_email));
	}

	/** my info: the fields and level, position, signature and sex each edited (CONTACT_SELF_MODIFY) and shown; the big avatar */
	@Test
	public void myInfoFieldsEdited() throws Exception {
		PersonInfoActivity info = openMyInfo();
		assertEquals("张伟 13800000001 天道酬勤 总经理 男", text(info, R.id.id_name) + " " + text(info, R.id.id_mobile) + " "
				+ text(info, R.id.id_sign) + " " + text(info, R.id.id_position) + " " + text(info, R.id.id_sex));
		// 21 points: 1 sun (16), 1 moon (4), 1 star
		assertEquals(3, ((LinearLayout) info.findViewById(R.id.work_position)).getChildCount());

		PersonalItemActivity item = openEditor(info, R.id.id_layout_position);
		assertEquals("总经理", text(item, R.id.editText));
		click(item, R.id.imageView);
		assertEquals("", text(item, R.id.editText));
		type(item, R.id.editText, "董事长");
		click(item, R.id.rightImage);
		returnTo(info, item);
		assertEquals("董事长", text(info, R.id.id_position));

		item = openEditor(info, R.id.id_layout_sign);
		assertEquals(View.GONE, item.findViewById(R.id.layout_normal).getVisibility());
		click(item, R.id.imageView2);
		type(item, R.id.editText2, "厚德载物");
		click(item, R.id.rightImage);
		returnTo(info, item);
		assertEquals("厚德载物", text(info, R.id.id_sign));

		item = openEditor(info, R.id.id_layout_sex);
		click(item, R.id.editText);
		ShadowDialog.getLatestDialog().findViewById(9100002).performClick();
		click(item, R.id.rightImage);
		returnTo(info, item);
		assertEquals("女", text(info, R.id.id_sex));

		JSONObject user;
		try (Peer wang = new Peer("13800000003", PASSWORD)) {
			user = wang.request("USER_INFO", new JSONObject().put("userId", "u1001")).getJSONObject("data").getJSONObject("user");
		}
		assertEquals("董事长 厚德载物 1", user.getString("position") + " " + user.getString("shortMsg") + " " + user.getString("sex"));

		click(info, R.id.id_layout_headLogo);
		Activity photo = followNext();
		assertTrue(photo instanceof PersonalPhotoActivity);
		waitUntil("the big avatar", STEP, () -> ((ImageView) photo.findViewById(R.id.persion_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(480, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.persion_image)).getDrawable()).getBitmap().getWidth());
		click(photo, R.id.photo_layout);
		assertTrue(photo.isFinishing());
	}

	/** my info's password: length and confirmation checked on the screen, the old one by the server (CHANGE_PWD_CMD), then changed */
	@Test
	public void passwordChanged() throws Exception {
		PersonInfoActivity info = openMyInfo();
		PersonalItemActivity item = openEditor(info, R.id.id_layout_modify_pwd);
		// checked on the screen: 6 to 20 characters, the confirmation equal
		type(item, R.id.oldPwd, "000000");
		type(item, R.id.newPwd, "65432");
		type(item, R.id.newPwdSure, "65432");
		click(item, R.id.rightImage);
		assertEquals(item.getString(R.string.please_input_safe_code_six), ShadowToast.getTextOfLatestToast());
		type(item, R.id.newPwd, "654321");
		click(item, R.id.rightImage);
		assertEquals(item.getString(R.string.please_again_input_safe_code_six), ShadowToast.getTextOfLatestToast());
		type(item, R.id.newPwdSure, "654320");
		click(item, R.id.rightImage);
		assertEquals(item.getString(R.string.compare_safe_code_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(item.isFinishing());

		type(item, R.id.newPwdSure, "654321");
		click(item, R.id.rightImage);
		waitUntil("the refusal", STEP, () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		item = openEditor(info, R.id.id_layout_modify_pwd);
		type(item, R.id.oldPwd, PASSWORD);
		type(item, R.id.newPwd, "654321");
		type(item, R.id.newPwdSure, "65432");
		click(item, R.id.imageView5);
		assertEquals("", text(item, R.id.newPwdSure));
		type(item, R.id.newPwdSure, "654321");
		click(item, R.id.rightImage);
		waitUntil("the change", STEP, () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(item.isFinishing());

		try (Peer old = new Peer(MOBILE, PASSWORD); Peer changed = new Peer(MOBILE, "654321")) {
			assertEquals("密码错误", old.login.getString("desc"));
			assertEquals(0, changed.request("UNREAD", new JSONObject()).getInt("code"));
		}
	}
}
