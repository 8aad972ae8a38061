package cn.com.do1.common.dac;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * BaseDAC 类接口
 */
public interface IBaseDAC{
	/**
	 * 设置SQL语句中的参数
	 * 
	 * @param num
	 *            设置的位置
	 * @param d
	 *            设置的值
	 * @throws SQLException 
	 */
	void setPreValue(int num, Object d) throws SQLException;

    /**
     * 参数化sql中值设置(可以传入具体的sql类型,如果参数中的模型与sql中的字段类型不一致
     * 时要使用该方法设置)
     * 
     * @param num
     * @param d
     * @param sqlType
     * @throws SQLException
     */
    void setPreValue(int num, Object d, int sqlType) throws SQLException;

    /**
     * 设置SQL语句中的参数
     * 
     * @param num
     *            设置的位置
     * @param d
     *            设置的值
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(int num, Double d) throws SQLException;

    /**
     * 设置SQL语句中的参数
     * 
     * @param num
     *            设置的位置
     * @param d
     *            设置的值
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(int num, Integer d) throws SQLException;

    /**
     * 设置SQL语句中的参数
     * 
     * @param num
     *            设置的位置
     * @param d
     *            设置的值
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(int num, Long d) throws SQLException;

    /**
     * 设置SQL语句中的参数
     * 
     * @param num
     *            设置的位置
     * @param d
     *            设置的字符串值
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(int num, String d) throws SQLException;
    
    /**
     * 设置SQL语句中的参数
     * 
     * @param num
     *            设置的位置
     * @param d
     *            设置的值
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(int num, BigDecimal d) throws SQLException;

    /**
     * 设置SQL语句中的参数，可以使用 ?name来替代预编译的占位符。
     * 
     * @param name
     *            参数名
     * @param d
     *            设置的值
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(String name, BigDecimal d) throws SQLException;

    /**
     * 设置SQL语句中的参数，可以使用 ?name来替代预编译的占位符。
     * 
     * @param name
     *            参数名
     * @param d
     *            设置的字符串值
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(String name, String d) throws SQLException;

    /**
     * 设置SQL语句中的参数，可以使用 ?name来替代预编译的占位符。
     * 
     * @param name
     * @param value
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(String name, Object value) throws SQLException;

    /**
     * 设置参数化SQL语句中的值(可以传入具体的sql类型)。可以使用?name来替换？
     * 
     * @param name
     * @param value
     * @param sqlType
     * @return IBaseDAC
     * @throws SQLException
     */
    IBaseDAC setPreValue(String name, Object value, int sqlType) throws SQLException;
    
    /**
     * 批量设置参数化sql中的值
     * 
     * @param values
     * @throws SQLException
     */
    void setPreValues(Map<String, Object> values) throws SQLException;

    /**
     * 设置参数化sql中的值,可以使用?name代替?
     * 
     * @param key
     * @param value
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(String key, Double value) throws SQLException;

    /**
     * 设置参数化sql中的值,可以使用?name代替?
     * 
     * @param key
     * @param value
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(String key, Integer value) throws SQLException;

    /**
     * 设置SQL语句中的参数
     * 
     * @param num
     *            设置的位置
     * @param d
     *            设置的日期值
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(int num, Date d) throws SQLException;

    /**
     * 设置参数化sql中的值,可以使用?name代替?
     * 
     * @param key
     * @param value
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(String key, Long value) throws SQLException;

    /**
     * 设置SQL语句中的参数，可以使用 ?name来替代预编译的占位符。
     * 
     * @param key
     * @param value
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreValue(String key, Date value) throws SQLException;

    /**
     * 设置SQL语句中的参数为空值
     * 
     * @param num
     *            设置值所在位置
     * @return IBaseDAC
     * @throws SQLException 
     */
    IBaseDAC setPreNullValue(int num) throws SQLException;

    /**
     * 以name方式将预处理sql中参数的值设为空值
     * 
     * @param name
     *            语句参数
     * @return this
     * @throws SQLException 
     */
    IBaseDAC setPreNullValue(String name) throws SQLException;

    /**
     * 将语句添加到执行队列中
     * 
     * @param sql
     *            将要执行的语句
     * @throws SQLException 
     */
    void addBatch(String sql) throws SQLException;

    /**
     * 将队列中的语句执行
     * 
     * @return int[]
     * @throws SQLException 
     */
    int[] execBatch() throws SQLException;

    /**
     * 清除队列中的语句
     * @throws SQLException 
     */
    void clearBatch() throws SQLException;

    /**
     * 将一个列表中的数据插入数据库
     * 
     * @param values
     * @throws DACException
     * @throws SQLException
     * @throws IllegalAccessException
     */
    void execBatchInsert(List<IBaseDBVO> values) throws DACException, SQLException, IllegalAccessException;

    /**
     * 将一个列表中的数据更新到数据库
     * 
     * @param values
     * @throws DACException
     * @throws SQLException
     * @throws IllegalAccessException
     */
    void execBatchUpdate(List<IBaseDBVO> values) throws DACException, SQLException, IllegalAccessException;

    /**
     * 获取数据内表中的数据
     * @throws SQLException 
     */
    List getList() throws SQLException;

    /**
     * 获取指定的数据内表中的数据
     * @throws SQLException 
     */
    <T> List<T> getList(Class<T> classzz) throws SQLException;

    /**
     * 获取指定的数据内表中的数据
     * @throws Exception 
     */
    <T> List<T> executeQuery(T dbo, String sql, Class<T> classzz) throws Exception;

    /**
     * 获取指定的数据内表中的数据
     * @throws SQLException 
     */
    <T> List<T> getList(String sql, Class<T> classzz) throws SQLException;

    /**
     * 执行查询sql语句
     * 
     * @param sql
     * @return Map
     * @throws SQLException
     */
    Map executeQuery(String sql) throws SQLException;

    /**
     * 执行参数化的查询sql语句
     * 
     * @return Map
     * @throws SQLException
     */
    Map executeQuery() throws SQLException;

    /**
     * 执行查询sql语句(根据实体类来进行封装)
     * 
     * @param sql
     * @param classzz
     * @return T
     * @throws SQLException
     */
    <T> T executeQuery(String sql, Class<T> classzz) throws SQLException;

    /**
     * 执行参数化的查询sql语句(根据实体类来进行封装)
     * 
     * @param classzz
     *            需要复制的类
     * @return T
     * @throws SQLException
     */
    <T> T executeQuery(Class<T> classzz) throws SQLException;
    
    /**
     * 取第一行数据的第一个字段
     * @param className 需要复制的类型
     * @param <T>
     * @return
     * @throws SQLException
     */
    <T> T executeScalar(Class<T> className) throws SQLException;
    <T> List<T> searchByField(Class<T> clazz,String field, Map<String,Object> conditions) throws Exception,SQLException;

    /**
     * 根据模型中的字段及值进行查询
     * 
     * @param clazz
     * @param conditions
     * 		条件
     * @param values
     * @param orderBy
     * @return List<T>
     * @throws Exception 
     */
    <T extends IBaseDBVO> List<T> searchByField(Class<T> clazz,String conditions[], Object[] values,String orderBy) throws Exception;
    <T extends IBaseDBVO> Pager pageSearchByField(Class<T> clazz,Map<String,Object> conditions,String orderField,Pager pager) throws Exception, BaseException;
    <T extends IBaseDBVO> Pager pageSearchByField(Class<T> clazz,String conditions[],Object[] values,String orderField,Pager pager)throws Exception, BaseException;
    <T> Pager pageSearchByField(Class<T> clazz,String field,String desc,Map<String,Object> params,Pager pager) throws Exception, BaseException;

    /**
	 * 获取某个表序列的下一个值。序列一般用表名跟SEQ来命名
	 * 
	 * @param sequenceName
	 * @return Long
	 * @throws SQLException 
	 */
    Long getNextSequence(String sequenceName) throws SQLException;

    /**
     * 往表中插入数据
     * 
     * @param t
     * @throws SQLException
     */
    <T extends IBaseDBVO> void insertData(T t) throws SQLException;

    /**
     * 根据实体类更新数据库表
     * 
     * @param dto
     * @param isAutoPrimaryKey
     * @throws SQLException
     */
    <T extends IBaseDBVO> void updateData(T dto, boolean isAutoPrimaryKey) throws SQLException;

    /**
     * 根据主键删除数据
     * 
     * @param dbo
     */
    <T extends IBaseDBVO> void deleteData(T dbo) throws Exception;

    /**
     * 根据字段删除数据
     * 
     * @param dbo
     * @param par
     * @param value
     * @throws Exception
     */
    <T extends IBaseDBVO> void deleteByField(T dbo,String par, Object value) throws Exception;
    
    /**
     * 执行没有返回值的通用sql语句或者存储过程
     * 
     * @throws SQLException
     */
    void executeSql(String sql) throws SQLException;

    /**
     * 根据参数化sql执行更新操作
     * 
     * @throws SQLException
     */
    int executUpdate() throws SQLException;

    /**
     * 根据参数化sql执行更新操作
     * 
     * @throws SQLException
     */
    int executeUpdate() throws SQLException;

    <T extends IBaseDBVO> int executeUpdate(T dbo, String sql, boolean isAutoPrimaryKey) throws SQLException;

    /**
     * 通过sql获取记录总数
     * 
     * @param countSQL
     * @return int
     * @throws SQLException
     */
    int executeCount(String countSQL) throws SQLException;

    /**
     * 根据参数化sql获取执行后的记录总数
     * 
     * @return int
     * @throws SQLException
     */
    int executeCount() throws SQLException;
    
    /**
     * 三参数，where clouse包含了预编译的参数
     * @param clazz
     * @param conditions
     * @param values
     * @return
     * @throws Exception   
     */
    long countByField(Class<? extends IBaseDBVO> clazz, String conditions[], Object[] values) throws Exception;
    
    /**
     * @param <T>
     * @param clazz
     * @param field
     * @param params
     * @param append
     * @return
     * @throws Exception   
     */
    <T> List<T> searchByField(Class<T> clazz,String field,Map<String,Object> params,boolean append) throws Exception, SQLException;
    
    /**
     * @param <T>
     * @param clazz
     * @param field
     * @param desc
     * @param params
     * @param pager
     * @param append
     * @return
     * @throws Exception
     * @throws BaseException   
     */
    <T> Pager pageSearchByField(Class<T> clazz,String field,String desc,Map<String,Object> params,Pager pager,boolean append) throws Exception, BaseException;
    void updateByField(IBaseDBVO dbo, String[] properties,boolean isAutoPrimaryKey) throws SQLException, InvocationTargetException, NoSuchMethodException, IllegalAccessException;
    void updateByField(String formatSql,Map param,boolean isAudoPrimariKey) throws SQLException;
    void preparedSql(String sql) throws SQLException;
    DBType getDbType() throws SQLException;
    String[] getArray() throws SQLException;

}
