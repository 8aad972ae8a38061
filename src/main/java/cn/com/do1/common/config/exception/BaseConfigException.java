/*
 * Base exception for configuration management; each override simply delegates the message, error
 * message and error code to BaseException.
 */
package cn.com.do1.common.config.exception;

import cn.com.do1.common.exception.BaseException;

/**
 * 配置管理中的异常
 * 
 */
public class BaseConfigException extends BaseException
{
	@Override
	public String getMessage()
	{
		return super.getMessage();
	}

	@Override
	public String getErrMsg()
	{
		return super.getErrMsg();
	}

	@Override
	public String getErrCode()
	{
		return super.getErrCode();
	}

}
