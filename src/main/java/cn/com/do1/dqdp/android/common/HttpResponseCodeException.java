/*
 * Wraps an HTTP status code, as a string, and reason phrase in BaseException.
 */
package cn.com.do1.dqdp.android.common;

import cn.com.do1.dqdp.android.exception.BaseException;

public class HttpResponseCodeException extends BaseException {

	public HttpResponseCodeException(int statusCode, String reasonPhrase) {
		super(String.valueOf(statusCode), reasonPhrase);
	}

}
