package com.draderex.openability.yznl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.draderex.openability.net.datatype.Req;
import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.yznl.net.Balance;
import com.draderex.openability.yznl.net.BaseInfo;
import com.draderex.openability.yznl.net.GetPhone;
import com.draderex.openability.yznl.net.GprsFlow;
import com.draderex.openability.yznl.net.PPackage;
import com.draderex.openability.yznl.net.YZNLHttpApi;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OpenAbilityService;

@RunWith(RobolectricTestRunner.class)
public class YZNLCtrlTest {
	static final String PHONE = "13800138000";
	HttpServer server;
	Context context = RuntimeEnvironment.getApplication();
	/** what -> obj, as liulang.MainActivity's handler receives them */
	Map<Integer, Object> replies = new HashMap<Integer, Object>();
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.put(msg.what, msg.obj);
		}
	};
	YZNLCtrl ctrl = new YZNLCtrl(context, handler);

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		OpenAbilityService.register(server);
		server.start();
		// the setting YZNLHttpApi reads in place of the fixed service address
		System.setProperty("openability.url", "http://127.0.0.1:" + server.getAddress().getPort());
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("openability.url");
	}

	void awaitReplies(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (replies.size() < count) {
			if (System.currentTimeMillis() > end)
				fail("timed out with " + replies.keySet());
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
	}

	@Test
	public void fiveQueriesAnsweredThroughHandler() throws Exception {
		ctrl.getGetPhone();
		ctrl.getGprsFlow(PHONE);
		ctrl.getPPackage(PHONE);
		ctrl.getBaseInfo(PHONE);
		ctrl.getBalance(PHONE);
		awaitReplies(5);

		assertEquals(PHONE, ((GetPhone) replies.get(YZNLCtrl.YZNL_GETPHONE)).getPhone());
		GprsFlow flow = (GprsFlow) replies.get(YZNLCtrl.YZNL_GPRSFLOW);
		float total = 0, left = 0;
		for (GprsFlow.GprsPackage p : flow.getGprsPackages()) {
			total += Float.valueOf(p.getTotalflow());
			left += Float.valueOf(p.getLeftflow());
		}
		assertEquals(1536f, total, 0.01f);
		assertEquals(768.5f, left, 0.01f);
		PPackage.VPackage voice = ((PPackage) replies.get(YZNLCtrl.YZNL_PPACKAGE)).getVPackages().get(0);
		assertEquals("语音 120分钟", voice.getType() + " " + voice.getLeftflow() + voice.getUnit());
		BaseInfo.UserInfo user = ((BaseInfo) replies.get(YZNLCtrl.YZNL_BASEINFO)).getUserInfo();
		assertEquals("广州 全球通 正常", user.getRegion() + " " + user.getBrand() + " " + user.getStatus());
		Balance.DataBean balance = ((Balance) replies.get(YZNLCtrl.YZNL_BALANCE)).getDataBean();
		assertEquals("58.20 2026-01-01", balance.getTotalbalnce() + " " + balance.getCleardate());
	}

	@Test
	public void unknownSubscriberAndUnreachableServiceAnswerEmpty() throws Exception {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460009999999999");
		ctrl.getGetPhone();
		ctrl.getGprsFlow("13900000000");
		awaitReplies(2);
		GetPhone getPhone = (GetPhone) replies.get(YZNLCtrl.YZNL_GETPHONE);
		assertEquals(1, getPhone.getStatus());
		assertNull(getPhone.getPhone());
		GprsFlow flow = (GprsFlow) replies.get(YZNLCtrl.YZNL_GPRSFLOW);
		assertEquals(1, flow.getRetcode());
		assertNull(flow.getGprsPackages());

		// an answer that is not the platform's cipher text is a ParserException, not an empty result
		server.createContext("/plain", ex -> {
			byte[] body = "<balancequeryresp/>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		Req req = new Req();
		req.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/plain");
		req.setReqType(Req.REQ_GET);
		try {
			YZNLHttpApi.Instance(context).reqBalance(req, null);
			fail();
		} catch (ParserException e) {
			// 解密失败
		}

		server.stop(0);
		ctrl.getBalance(PHONE);
		awaitReplies(3);
		assertFalse(replies.get(YZNLCtrl.YZNL_BALANCE) != null);
	}
}
