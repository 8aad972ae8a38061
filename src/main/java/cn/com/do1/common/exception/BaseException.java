/*
 * Base checked throwable that carries an error code and a message, both empty strings by default.
 * Each constructor stores whichever of the two it is given and passes the message and any cause on
 * to Throwable.
 */
package cn.com.do1.common.exception;

import cn.com.do1.common.util.AssertUtil;

/**
 * <Description> 异常基类<br>
 * 
 */
public class BaseException extends Throwable {

	private static final long serialVersionUID = 6937304029901546157L;

	private String errMsg = "";

	private String errCode = "";

	public BaseException() {
		super();
	}

	public BaseException(String msg) {
		super(msg);
		this.errMsg = msg;
	}

	public BaseException(String code, String msg) {
		super(msg);
		this.errMsg = msg;
		this.errCode = code;
	}

	public BaseException(String code, String msg, Throwable exception) {
		super(msg, exception);
		this.errMsg = msg;
		this.errCode = code;
	}

	public BaseException(String msg, Throwable exception) {
		super(msg, exception);
		this.errMsg = msg;
	}

	public BaseException(Throwable exception) {
		super(exception);
	}

	@Override
	public String getMessage() {
		// When errMsg is empty, as after the no-argument or cause-only constructors, the Throwable
		// message is returned instead, e.g. the cause's toString().
		return AssertUtil.isEmpty(errMsg) ? super.getMessage() : errMsg;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getErrCode() {
		return errCode;
	}
}
