/*
 * Holds shared static settings, and fileRoot is resolved once when the class loads from the
 * context class loader's classpath root.
 */
package cn.com.do1.common.common;

/**
 * 常量配置信息
 * 
 *
 */

public class ConstConfig {
	public static String[] ip_parameter;
	// 默认域名,若参数为ip地址,则前面添为此,与实际的session名字一致,是集群环境的需要
	
	public static final String IP_DEFAULT_DOMAIN="";
	
	public static  String  fileRoot ;
	

	static {
		fileRoot = Thread.currentThread().getContextClassLoader().getResource("").getPath();
		// A Windows-style path such as /C:/app/classes/ loses its leading slash and becomes
		// C:/app/classes/.
		if (fileRoot.matches("^/\\w:/.*")) fileRoot = fileRoot.substring(1,fileRoot.length());
	}
}
