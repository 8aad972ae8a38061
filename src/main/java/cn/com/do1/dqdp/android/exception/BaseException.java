package cn.com.do1.dqdp.android.exception;

/**
 * 框架异常基类，可带错误码
 */
public class BaseException extends Exception {
	private String code;

	public BaseException(String msg) {
		super(msg);
	}

	public BaseException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	/**
	 * 错误码
	 */
	public String getCode() {
		return code;
	}
}
