package cn.com.do1.common.framebase.dqdp;

import cn.com.do1.common.exception.CannotSafeDelException;
import cn.com.do1.common.exception.DataConfictException;
import cn.com.do1.common.exception.ObjectNotFoundException;

import java.sql.SQLException;

public interface IBaseService {

	/**
	 * 设置dataacess
	 * @param baseDAO <BaseDAO>
	 */
	public void setDAO(IBaseDAO baseDAO);

	/**
	 * 
	 * 新增pojo
	 * @param po 新增的POO
	 * @param newKey false就使用客户端自定义的key,ture使用系统自带的id
	 * @param <T> <T>
	 * @return 新增后的POO
	 * @throws Exception 未知异常
	 * @throws DataConfictException
	 * DataConfict异常
	 */
	public <T extends IBaseDBVO> T insertPO(T po, boolean newKey)
			throws Exception, DataConfictException;
	
	/**
	 * 
	 * 按照主键更新与DAO的数据表相关的对象
	 * @param po 需要更新的实体对象
	 * @param updateAll false不更新null字段值，true更新null字段值
	 * @param <T> <T>
	 * @throws SQLException 数据库异常
	 */
	public <T extends IBaseDBVO> void updatePO(T po, boolean updateAll) throws SQLException;

	/**
	 * 批量删除对象
	 * @param clz 删除对象的类型
	 * @param ids 对象们的id
	 * @throws Exception t异常
	 * @throws ObjectNotFoundException
	 * 对象不存在异常
	 * @throws CannotSafeDelException
	 * 不可安全删除异常
	 */
	public <T extends IBaseDBVO> void batchDel(Class<T> clz, String[] ids)
			throws Exception, ObjectNotFoundException, CannotSafeDelException;
	
	/**
	 * 
	 * 删除指定对象，只按照主键ID来删除
	 * @param po 要删除的顶级POJO
	 * @throws Exception 未知异常
	 * @throws ObjectNotFoundException 对象不存在异常
	 * @throws CannotSafeDelException 不可以安全删除
	 * @param <T> <T>
	 */
	public <T extends IBaseDBVO> void delPO(T po) throws Exception,
			ObjectNotFoundException, CannotSafeDelException;
	
	/**
	 * 
	 * 搜索指定pk的对象
	 * @param clz 需要搜索的POO的类型
	 * @param pk 对象的主键
	 * @param <T> <T>
	 * @return 返回搜索的POO
	 * @throws Exception 未知异常
	 */
	public <T extends IBaseDBVO> T searchByPk(Class<T> clz, String pk)
			throws Exception;
}
