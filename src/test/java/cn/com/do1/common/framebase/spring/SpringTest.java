package cn.com.do1.common.framebase.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.remoting.RemoteConnectFailureException;

import cn.com.do1.common.annotation.po.Security;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IConfigMgr;
import cn.com.do1.common.framebase.spring.cluster.DqdpUrlBasedRemoteAccessor;
import cn.com.do1.common.util.security.SecurityUtil;
import cn.com.do1.component.demo.IDemoService;

import net.sf.json.JSONObject;

/** DqdpAspect, BaseCtrl and DqdpUrlBasedRemoteAccessor in a Spring context. */
public class SpringTest {
	static final String MD5 = "T(cn.com.do1.common.util.security.SecurityUtil).getMd5Code(#root)";
	static int[] ports = new int[2];

	public static class Account {
		String name;
		@Security(encode = MD5)
		String password;
	}

	public static class UserDAO {
		public String save(Account account, @Security(encode = MD5) String token) {
			return account.name + "|" + account.password + "|" + token;
		}
	}

	public static class UserCtrl extends BaseCtrl {
		@Resource
		UserDAO userDAO;

		public String register(String name, String password) throws BaseException {
			checkParm(name, password);
			Account account = new Account();
			account.name = name;
			account.password = password;
			addJsonObj("saved", userDAO.save(account, "t0"));
			setActionResult("0", "注册成功");
			return doJsonOut();
		}
	}

	@Configuration
	@EnableAspectJAutoProxy
	static class Config {
		@Bean
		DqdpAspect dqdpAspect() {
			return new DqdpAspect();
		}

		@Bean
		UserDAO userDAO() {
			return new UserDAO();
		}

		@Bean
		UserCtrl userCtrl() {
			return new UserCtrl();
		}

		@Bean
		IConfigMgr cfgMgrBean() {
			return new IConfigMgr() {
				public int getInt(String section, String key, int defaultValue) {
					return defaultValue;
				}

				public float getFloat(String section, String key, int defaultValue) {
					return defaultValue;
				}

				public boolean getBoolean(String section, String key, String defaultValue) {
					return Boolean.parseBoolean(defaultValue);
				}

				public String getString(String section, String key, String defaultValue) {
					return "remote".equals(section) && "demo".equals(key) ? "localhost:" + ports[0] + ",localhost:" + ports[1] : defaultValue;
				}
			};
		}

		@Bean
		DqdpUrlBasedRemoteAccessor demoRemote() {
			DqdpUrlBasedRemoteAccessor accessor = new DqdpUrlBasedRemoteAccessor();
			accessor.setServiceInterface(IDemoService.class);
			accessor.setServiceUrl("http://@{remote}/demo/service");
			return accessor;
		}
	}

	@Test
	public void daoArgumentsEncodedAndClusterUrlsRoundRobin() throws Throwable {
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0);
				AnnotationConfigApplicationContext ctx = context(a, b)) {
			JSONObject json = JSONObject.fromObject(ctx.getBean(UserCtrl.class).register("amy", "123456"));
			assertEquals("0", json.getString("code"));
			assertEquals("amy|" + SecurityUtil.getMd5Code("123456") + "|" + SecurityUtil.getMd5Code("t0"),
					json.getJSONObject("data").getString("saved"));
			try {
				ctx.getBean(UserCtrl.class).register("amy", "");
				fail();
			} catch (BaseException e) {
				assertEquals("900000001", e.getErrCode());
			}

			DqdpUrlBasedRemoteAccessor remote = ctx.getBean(DqdpUrlBasedRemoteAccessor.class);
			String first = remote.getServiceUrl();
			String second = remote.getServiceUrl();
			assertNotEquals(first, second);
			assertTrue(first, first.matches("http://localhost:(" + ports[0] + "|" + ports[1] + ")/demo/service"));
			assertEquals(first, remote.getServiceUrl());

			// both addresses go down: once the health thread moves them to the fail list, a call is a remote connect failure
			a.close();
			b.close();
			long end = System.currentTimeMillis() + 10000;
			while (true) {
				try {
					remote.getServiceUrl();
				} catch (RemoteConnectFailureException e) {
					break;
				}
				assertTrue("addresses still listed as reachable", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
	}

	private static AnnotationConfigApplicationContext context(ServerSocket a, ServerSocket b) {
		ports[0] = a.getLocalPort();
		ports[1] = b.getLocalPort();
		return new AnnotationConfigApplicationContext(Config.class);
	}
}
