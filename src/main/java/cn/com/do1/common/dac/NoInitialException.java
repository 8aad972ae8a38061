/*
 * Marker exception adding no fields or methods to BaseException.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.exception.BaseException;

@SuppressWarnings("serial")
public class NoInitialException extends BaseException{
	
}
