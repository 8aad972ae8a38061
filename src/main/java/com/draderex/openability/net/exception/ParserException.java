/*
 * Checked BaseException subtype for parse failures, holding a message and no extra string.
 */
package com.draderex.openability.net.exception;

public class ParserException extends BaseException {

	private static final long serialVersionUID = 1L;
	
	public ParserException(String message) {
		super(message);
	}

}
