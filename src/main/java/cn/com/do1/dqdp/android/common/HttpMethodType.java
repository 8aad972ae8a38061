/*
 * Lists three HTTP submission modes: GET, POST and FILE.
 */
package cn.com.do1.dqdp.android.common;

/**
 * HTTP提交方式
 */
public enum HttpMethodType {
	GET, POST, FILE
}
