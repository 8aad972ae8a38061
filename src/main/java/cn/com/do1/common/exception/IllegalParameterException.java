/*
 * BaseException subtype whose constructors forward unchanged to the matching parent constructors.
 */
package cn.com.do1.common.exception;

/**
 * <Description> 非法参数异常<br>
 * 
 */
public class IllegalParameterException extends BaseException {

	public IllegalParameterException() {
		super();
	}

	public IllegalParameterException(Throwable exception) {
		// Only the cause is set, so getMessage falls back to the message derived from the cause.
		super(exception);
	}

	public IllegalParameterException(String msg, Throwable exception) {
		super(msg, exception);
	}

	public IllegalParameterException(String code, String msg,
			Throwable exception) {
		super(code, msg, exception);
	}

	public IllegalParameterException(String code, String msg) {
		super(code, msg);
	}
}
