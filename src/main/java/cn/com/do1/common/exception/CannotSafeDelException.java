/*
 * Message-only BaseException subtype; errCode stays an empty string.
 */
package cn.com.do1.common.exception;

public class CannotSafeDelException extends BaseException{
	public CannotSafeDelException(String msg){
		super(msg);
	}
}
