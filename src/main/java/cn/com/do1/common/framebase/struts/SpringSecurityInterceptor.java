/*
 * Struts interceptor that checks each action method against the roles in its ActionRoles
 * annotation, using the Spring Security principal of the current thread. intercept reads the
 * annotation, the principal and a servlet path kept in the session. An anonymous call to a guarded
 * method saves its path and is sent to login. The next call made while logged in returns a result
 * built from that path instead of running the action. Denials and failures go through doErrorProc,
 * which answers AJAX requests with JSON and other requests with a redirect to a page set through
 * the setters.
 */
package cn.com.do1.common.framebase.struts;

import cn.com.do1.common.annotation.struts.ActionRoles;
import cn.com.do1.common.annotation.struts.JSONOut;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

public class SpringSecurityInterceptor extends AbstractInterceptor {
	private static final long serialVersionUID = 1L;
	static Logger logger = Logger.getLogger(SpringSecurityInterceptor.class);
	private String accessDeniedPage;
	private String erroPage;
	private String loginPage;

	public String intercept(ActionInvocation actionInvocation) throws Exception {
		ActionRoles actionRole = getActionRole(actionInvocation);
		UserDetails userDetails = getUserDetails();
		BaseAction action = getAction(actionInvocation);
		String savedPath = getPath();

		String s;
		try {
			// A saved path plus a logged-in user wins over every other branch. The path is removed
			// so this happens once, and the result is "!" plus the path; for example
			// /order/list.action gives "!/order/list.action".
			if ((savedPath != null) && (userDetails != null)) {
				removePath();
				s = "!" + savedPath;
			} else if (actionRole == null) {
				s = actionInvocation.invoke();
			} else if (userDetails == null) {
				putPath();
				s = doErrorProc(action, "800000003", "登录超时", this.loginPage);
			} else if (!isAccessable(userDetails.getAuthorities(), actionRole.value())) {
				s = doErrorProc(action, "800000001", "没有权限", this.accessDeniedPage);
			} else
				s = actionInvocation.invoke();
		} catch (Exception e) {
			// If the invoked method carries JSONOut, the exception is rethrown to the caller.
			// Otherwise it is logged, the error page is produced through a fresh BaseAction, and
			// null is returned.
			String methodName = actionInvocation.getProxy().getMethod();
			JSONOut jsonOut = actionInvocation.getAction().getClass().getMethod(methodName, new Class[0])
					.getAnnotation(JSONOut.class);
			if (jsonOut != null) {
				throw e;
			}
			logger.error(e.getMessage(), e);
			doErrorProc(new BaseAction(), "999999999", "请求处理过程中发生错误！", this.erroPage);
			s = null;
		}
		return s;
	}

	/**
	 * Picks the reply by the X-Requested-With header: AJAX requests get the code and message
	 * written as JSON by the action, and others are redirected to page under the context path.
	 * Both paths return null.
	 */
	private String doErrorProc(BaseAction action, String errorCode, String errMsg, String page) {
		HttpServletRequest request = ServletActionContext.getRequest();
		String ajaxHeader = request.getHeader("X-Requested-With");
		if ((ajaxHeader != null) && (ajaxHeader.contains("XMLHttpRequest"))) {
			action.setActionResult(errorCode, errMsg);
			action.doJsonOut();
		} else
			try {
				ServletActionContext.getResponse().sendRedirect(request.getContextPath() + page);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		return null;
	}

	private BaseAction getAction(ActionInvocation actionInvocation) {
		return (BaseAction) actionInvocation.getAction();
	}

	private ActionRoles getActionRole(ActionInvocation actionInvocation) throws Exception {
		ActionProxy actionProxy = actionInvocation.getProxy();
		Object action = actionProxy.getAction();
		String method = actionProxy.getMethod();

		Method actionMethod = action.getClass().getMethod(method, new Class[0]);
		ActionRoles actionRole = actionMethod.getAnnotation(ActionRoles.class);

		return actionRole;
	}

	/**
	 * Any exception, such as a missing authentication or a principal that is not a UserDetails,
	 * leaves null, which intercept treats as not logged in.
	 */
	private UserDetails getUserDetails() {
		UserDetails userDetails = null;
		try {
			userDetails = (UserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		} catch (Exception e) {
		}
		return userDetails;
	}

	/**
	 * Stores the current servlet path under SAVED_SERVLET_PATH, the same session key that getPath
	 * and removePath use.
	 */
	private void putPath() {
		ActionContext.getContext().getSession()
				.put("SAVED_SERVLET_PATH", ServletActionContext.getRequest().getServletPath());
	}

	private String getPath() {
		return (String) ActionContext.getContext().getSession().get("SAVED_SERVLET_PATH");
	}

	private void removePath() {
		ActionContext.getContext().getSession().remove("SAVED_SERVLET_PATH");
	}

	/**
	 * All roles are required. With granted {ROLE_A, ROLE_B}, roles {ROLE_A} passes and {ROLE_A,
	 * ROLE_C} fails; an empty roles array passes.
	 */
	private boolean isAccessable(Collection<? extends GrantedAuthority> grantedAuthority, String[] roles) {
		List<String> grantedAuthorities = new ArrayList<String>();
		for (GrantedAuthority authority : grantedAuthority) {
			grantedAuthorities.add(authority.getAuthority());
		}
		for (int i = 0; i < roles.length; i++) {
			if (!grantedAuthorities.contains(roles[i])) {
				return false;
			}
		}
		return true;
	}

	public void setLoginPage(String loginPage) {
		this.loginPage = loginPage;
	}

	public void setAccessDeniedPage(String accessDeniedPage) {
		this.accessDeniedPage = accessDeniedPage;
	}

	public void setErroPage(String erroPage) {
		this.erroPage = erroPage;
	}
}
