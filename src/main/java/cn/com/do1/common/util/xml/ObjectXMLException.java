/*
 * Exception carrying only a message, exposing a fixed error code of -1 and that same message as
 * its error description.
 */
package cn.com.do1.common.util.xml;

import cn.com.do1.common.exception.BaseException;

/**
 * ObjectXMLUtil's exception
 */
@SuppressWarnings("serial")
public class ObjectXMLException extends BaseException {
	
	/**
	 * 指定异常信息
	 * 
	 * @param msg
	 */
	public ObjectXMLException(String msg) {
		super(msg);
	}
	
	public Object getErrorCode(){
		// The int is autoboxed to Integer, and every instance returns -1 whatever message it
		// holds.
		return -1;
	}
	
	public String getErrorDescription(){
		return super.getMessage();
	}
}
