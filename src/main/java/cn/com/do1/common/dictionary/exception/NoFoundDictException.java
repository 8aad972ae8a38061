/*
 * Exception for a dictionary that cannot be found, passing BaseException an empty first argument.
 */
package cn.com.do1.common.dictionary.exception;

import cn.com.do1.common.exception.BaseException;

/**
 * 词典没有找到异常
 */
public class NoFoundDictException extends BaseException {
	public NoFoundDictException(String _msg) {
		super("",_msg);
	}
}
