package cn.com.do1.common.dictionary.ejb;

import cn.com.do1.common.dictionary.vo.ExItemObj;
import cn.com.do1.common.exception.BaseException;

/**
 * 更新字典项目
 */
public interface DictSession  {
	/**
	 * 添加一个新的词典项目，同步词典维护文件和运营文件, 并更新缓存
	 * @param obj
	 * @throws BaseException
	 */
	public void addItem(ExItemObj obj) throws BaseException;
	
	/**
	 * 更新一个词典项目，同步词典维护文件和运营文件, 并更新缓存
	 * @param obj
	 * @throws BaseException
	 */
	public void modifyItem(ExItemObj obj) throws BaseException;
}
