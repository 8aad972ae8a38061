package cn.com.do1.common.exception;

/**
 * 对象不存在
 *
 */
public class ObjectNotFoundException extends BaseException{
	/**
	 * @param msg 消息内容
	 */
	public ObjectNotFoundException(String msg){
		super(msg);
	}
}
