/*
 * Holds shared static settings and works out, when the class loads, the decoded file path of the
 * classpath root.
 */
package cn.com.do1.common.common;

import java.net.URI;
import java.net.URL;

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
		// 路径中的空格、中文在URL里是%编码的，取解码后的路径；从jar运行时没有classpath根目录
		URL root = Thread.currentThread().getContextClassLoader().getResource("");
		// getSchemeSpecificPart decodes percent escapes, so "file:/a%20b/" gives "/a b/".
		fileRoot = root == null ? "" : URI.create(root.toString()).getSchemeSpecificPart();
		// Drops the slash before a Windows drive, so "/C:/app/" becomes "C:/app/".
		if (fileRoot.matches("^/\\w:/.*")) fileRoot = fileRoot.substring(1,fileRoot.length());
	}
}
