package cn.com.do1.common.util.web;

import cn.com.do1.common.common.ConstConfig;
import cn.com.do1.common.framebase.dqdp.IConfigMgr;

import javax.servlet.http.HttpServletRequest;

/**
 * 取请求方IP
 */
public class IpUtil {
	/** 代理转发时携带真实IP的请求头，ConstConfig.ip_parameter未配置时使用 */
	private static final String[] DEFAULT_HEADERS = { "x-forwarded-for", "Proxy-Client-IP", "WL-Proxy-Client-IP" };

	/**
	 * 取请求方IP，经过代理时取请求头里的第一个IP
	 * @param request 请求
	 * @param cfgMgr 配置管理
	 */
	public static String getRequesterIp(HttpServletRequest request, IConfigMgr cfgMgr) {
		String[] headers = ConstConfig.ip_parameter == null ? DEFAULT_HEADERS : ConstConfig.ip_parameter;
		for (String header : headers) {
			String ip = request.getHeader(header);
			if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip))
				return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
