/*
 * Exception type for validation failures, passing its message to BaseException.
 */
package cn.com.do1.dqdp.android.exception;

public class ValidatorException extends BaseException {
	public ValidatorException(String msg) {
		super(msg);
	}
}
