/*
 * BaseException subtype that stores its int error code as a decimal string.
 */
package cn.com.do1.common.exception;

/**
 * 重复的配置
 * 
 */
public class DuplicateConfigException extends BaseException {
	public DuplicateConfigException(int errCode, String errMsg) {
		super(String.valueOf(errCode), errMsg);
	}
}
