/*
 * Thrown when an XML entity cannot be found or read; the constructor does not pass its argument
 * on, so getMessage returns null.
 */
package cn.com.do1.common.config.exception;

/**
 *实例化XML实体对象时,找不到或无法读取对应实例
 * 
 */
public class EntityNotExstException extends Throwable
{
	public EntityNotExstException(String string)
	{
	}
}
