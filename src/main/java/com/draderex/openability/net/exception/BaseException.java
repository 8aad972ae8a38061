/*
 * Checked exception that carries a message plus an optional extra string; the extra stays null
 * when the one-argument constructor is used.
 */
package com.draderex.openability.net.exception;

public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private String mExtra;
	
	public BaseException(String message) {
		super(message);
	}
	
	public BaseException(String message, String extra) {
		super(message);
		this.mExtra = extra;
	}
	
	public String getExtra() {
		return mExtra;
	}

}
