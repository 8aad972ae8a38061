/*
 * Exception signalling that creating a new dictionary item failed.
 */
package cn.com.do1.common.dictionary.exception;

import cn.com.do1.common.exception.BaseException;

/**
 * 创建新的词典项目失败
 */
public class CreatDictItemFailException extends BaseException {
	/**
	 * Passes BaseException an empty first argument alongside the message.
	 */
	public CreatDictItemFailException(String _msg) {
		super("",_msg);
	}
	public CreatDictItemFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
