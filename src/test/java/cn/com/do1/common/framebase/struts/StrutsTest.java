package cn.com.do1.common.framebase.struts;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.apache.struts2.dispatcher.Dispatcher;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.ActionProxyFactory;

import net.sf.json.JSONObject;

/** BaseAction with ParamInterceptor and SpringSecurityInterceptor on Struts2 (test struts.xml). */
public class StrutsTest {
	private static Dispatcher dispatcher;

	@BeforeClass
	public static void struts() {
		dispatcher = new Dispatcher(new MockServletContext(), new HashMap<String, String>());
		dispatcher.init();
		Dispatcher.setInstance(dispatcher);
	}

	@After
	public void logout() {
		SecurityContextHolder.clearContext();
	}

	private MockHttpServletResponse run(MockHttpServletRequest request, String action) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		request.setContextPath("/ctx");
		request.setServletPath("/demo/" + action + ".action");
		ActionProxy proxy = dispatcher.getContainer().getInstance(ActionProxyFactory.class)
				.createActionProxy("/demo", action, null, dispatcher.createContextMap(request, response, null), false, false);
		ActionContext.setContext(proxy.getInvocation().getInvocationContext());
		proxy.execute();
		return response;
	}

	private static void login(String... roles) {
		User user = new User("admin", "pw", AuthorityUtils.createAuthorityList(roles));
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "pw", user.getAuthorities()));
	}

	/** prepare() makes the form, params fill it, ParamInterceptor converts searchValue, the action's JSON is written */
	@Test
	public void actionJsonThroughTheInterceptors() throws Exception {
		login("ROLE_USER");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ctx/demo/demo_list.action");
		request.setParameter("form.name", "tom");
		request.setParameter("searchValue.start", "2024-01-02");
		request.setParameter("searchValue.amount", "12.50");
		request.setParameter("searchValue.keyword", "a%b");
		request.setParameter("searchValue.plain", "x");
		request.setParameter("searchValue.empty", "");
		JSONObject json = JSONObject.fromObject(run(request, "demo_list").getContentAsString());
		assertEquals("0", json.getString("code"));
		assertEquals("查询成功", json.getString("desc"));
		JSONObject data = json.getJSONObject("data");
		assertEquals("2024/01/02", data.getString("start"));
		assertEquals("12.50", data.getString("amount"));
		assertEquals("%ab%", data.getString("keyword"));
		assertEquals("x", data.getString("plain"));
		assertEquals(4, data.getInt("keys"));
		assertEquals("tom", data.getString("form"));
	}

	/** Roles, login redirect, AJAX errors, a failing @JSONOut method and the error page */
	@Test
	public void securityAndErrorPaths() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ctx/demo/demo_remove.action");
		MockHttpServletResponse response = run(request, "demo_remove");
		assertEquals("/ctx/login.jsp", response.getRedirectedUrl());
		assertEquals("/demo/demo_remove.action", request.getSession().getAttribute("SAVED_SERVLET_PATH"));

		login("ROLE_USER");
		request = new MockHttpServletRequest("POST", "/ctx/demo/demo_remove.action");
		request.addHeader("X-Requested-With", "XMLHttpRequest");
		assertEquals("800000001", JSONObject.fromObject(run(request, "demo_remove").getContentAsString()).getString("code"));

		login("ROLE_USER", "ROLE_ADMIN");
		JSONObject json = JSONObject.fromObject(run(new MockHttpServletRequest("POST", "/ctx/demo/demo_remove.action"), "demo_remove").getContentAsString());
		assertEquals("1002", json.getString("code"));
		assertEquals("删除失败", json.getString("desc"));

		assertEquals("/ctx/error.jsp", run(new MockHttpServletRequest("POST", "/ctx/demo/raw_fail.action"), "raw_fail").getRedirectedUrl());
	}
}
