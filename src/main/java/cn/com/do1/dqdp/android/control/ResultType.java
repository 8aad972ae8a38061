/*
 * Names the four result kinds: JSON, XML, plain content and image.
 */
package cn.com.do1.dqdp.android.control;

/**
 * 存储器结果类型 取值范围：JSON,XML,CONTENT,IMG
 * 
 * 
 */
public enum ResultType {
	JSON,
	XML,
	CONTENT,
	IMG
}
