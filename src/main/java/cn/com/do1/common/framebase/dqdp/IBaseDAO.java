package cn.com.do1.common.framebase.dqdp;

import cn.com.do1.common.dac.IBaseDAC;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.exception.CannotSafeDelException;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.ObjectNotFoundException;

import java.sql.SQLException;

/**
 * 
 * <Description> DQ基础数据操作模型<br>
 * 
 */
public interface IBaseDAO extends IBaseDAC {

	/**
	 * 
	 * 新增与DAO的数据表相关的对象
	 * @param po 需要新增的对象
	 * @param <T> <T>
	 * @return 新增成功的对象
	 * @throws Exception 未知异常
	 * @throws IllegalAccessException
	 * 异常错误
	 * @throws DataConfictException
	 * 数据冲突异常
	 */
	public <T extends IBaseDBVO> T insert(T po) throws Exception,
			IllegalAccessException, DataConfictException;

	/**
	 * 
	 * 按照主键更新与DAO的数据表相关的对象
	 * @param po 需要更新的实体对象
	 * @return 更新后的实体对象
	 * @param <T> <T>
	 * @param updateAll false不更新null字段值，true更新null字段值
	 * @throws SQLException 数据库异常
	 */
	public <T extends IBaseDBVO> T update(T po, boolean updateAll) throws SQLException;

	/**
	 * 
	 * 搜索指定ID
	 * @param po 主键id的poVO
	 * @param <T> <T>
	 * @return 和ID相对应的POVO
	 * @throws Exception 未知异常
	 */
	public <T extends IBaseDBVO> T searchByPk(T po) throws Exception;

	/**
	 * 
	 * 搜索指定ID
	 * @param clz 需要查询的对象类型
	 * @param pk 主键值
	 * @param <T> <T>
	 * @return 和ID相对应的POVO
	 * @throws Exception 未知异常
	 */
	public <T extends IBaseDBVO> T searchByPk(Class<T> clz, String pk)
			throws Exception;

	/**
	 * 
	 * 删除指定DO的数据
	 * @param po 要删除的DO对象
	 * @param <T> <T>
	 * @throws Exception 未知异常
	 * @throws ObjectNotFoundException 对象不存在
	 * @throws CannotSafeDelException 不可安全删除的异常
	 */
	public <T extends IBaseDBVO> void delete(T po) throws Exception,
			ObjectNotFoundException, CannotSafeDelException;

	/**
	 * 
	 * 按照主键删除指定类型的对象
	 * @param clz 对象类型
	 * @param pk 对象的主键值
	 * @throws Exception 未知异常
	 * @throws ObjectNotFoundException
	 * @throws CannotSafeDelException
	 * @param <T> <T>
	 */
	public <T extends IBaseDBVO> void deleteByPk(Class<T> clz, String pk)
			throws Exception, ObjectNotFoundException, CannotSafeDelException;

	/**
	 * 根据id和和条件对象返回SQL
	 * 
	 * @param id
	 *            id
	 * @param condtions
	 *            条件对象
	 * @return SQL
	 * @throws BaseException
	 *             配置没有sql
	 */
	public String getSqlByID(String id, Object condtions) throws BaseException,
			Exception;

	/**
	 * 根据id 返回SQL
	 * 
	 * @param id
	 *            id
	 * @return SQL
	 * @throws BaseException
	 *             异常
	 */
	public String getSqlByID(String id) throws BaseException;
	
}
