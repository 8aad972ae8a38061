/*
 * Exception type for parameter errors, passing its message to BaseException.
 */
package cn.com.do1.dqdp.android.exception;

public class ParamErrException extends BaseException {
	public ParamErrException(String msg) {
		super(msg);
	}
}
