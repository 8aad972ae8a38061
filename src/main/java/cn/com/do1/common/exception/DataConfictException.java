/*
 * Message-only BaseException subtype, leaving errCode an empty string.
 */
package cn.com.do1.common.exception;

public class DataConfictException extends BaseException{
	public DataConfictException(String msg){
		super(msg);
	}
}
