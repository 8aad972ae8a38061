package cn.com.do1.common.framebase.dqdp;

import cn.com.do1.common.exception.BaseException;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

/**
 * <Description> 页面数据格式类接口<br>
 * 
 */
public interface IPager {
	/**
	 * 功能: 导出控件需要的数据数据格式<br>
	 * 
	 * @param <T> POVO，VO，FORM对象
	 * @throws NoSuchFieldException 字段不合法
	 * @throws InvocationTargetException 调用目标异常
	 * @throws BaseException 调用目标异常
	 * @throws IllegalAccessException 没有权限的非法方法访问异常
	 * @throws Exception 未知异常
	 */
	public <T> void doPager(List<T> list) throws Exception,
			IllegalAccessException, BaseException, InvocationTargetException,
			NoSuchFieldException;

	/**
	 * 功能: 得到需要显示的数据<br>
	 * 
	 * @return 得到当前页面需要显示的数据
	 */
	public Collection getPageData();

	/**
	 * 功能: 设置需要显示的数据<br>
	 * 
	 * @param <T> <T>
	 * @param pageData
	 *            数据
	 * @throws NoSuchFieldException 字段异常
	 * @throws InvocationTargetException 调用目标异常
	 * @throws BaseException 调用目标异常
	 * @throws IllegalAccessException 没有权限的非法方法访问异常
	 * @throws Exception 未知异常
	 */
	public <T> void setPageData(Collection<T> pageData) throws Exception,
			IllegalAccessException, BaseException, InvocationTargetException,
			NoSuchFieldException;

	/**
	 * 功能: 得到指定索引的对象<br>
	 * 
	 * @param <T> <T>
	 * @param index
	 *            索引
	 * @return 对象
	 */
	public <T> T get(int index);

	/**
	 * 功能: 得到当前页的索引数<br>
	 * 
	 * @return 页 数
	 */
	public long getCurrentPage();

	/**
	 * 功能: 设置当前页的索引<br>
	 * 
	 * @param currentPage
	 *            设置的索引号
	 */
	public void setCurrentPage(long currentPage);

	/**
	 * 功能: 得到页面的nmber<br>
	 * 
	 * @return 表单序号
	 */
	public int getFormNumber();

	/**
	 * 功能: 设置页面的number<br>
	 * 
	 * @param formNumber
	 *            派单序号
	 */
	public void setFormNumber(int formNumber);

	/**
	 * 功能: 获取页面的大小<br>
	 * 
	 * @return 页面大小
	 */
	public int getPageSize();

	/**
	 * 功能: 设置页面的大小<br>
	 * 
	 * @param pageSize
	 *            页面的大小
	 */
	public void setPageSize(int pageSize);

	/**
	 * 功能: 获取页面的起始行<br>
	 * 
	 * @return 起始行
	 */
	public long getStartRow();

	/**
	 * 功能: 设置起始行<br>
	 * 
	 * @param startRow
	 *            设置的起始行
	 */
	public void setStartRow(long startRow);

	/**
	 * 功能: 获取总页数<br>
	 * 
	 * @return 总页数
	 */
	public long getTotalPages();

	/**
	 * 功能: 设置总页数<br>
	 * 
	 * @param totalPages
	 *            总页数
	 */
	public void setTotalPages(long totalPages);

	/**
	 * 功能: 获取总行数<br>
	 * 
	 * @return 总行数
	 */
	public long getTotalRows();

	/**
	 * 功能: 设置总行数<br>
	 * 
	 * @param totalRows
	 *            总行数
	 */
	public void setTotalRows(long totalRows);
}
