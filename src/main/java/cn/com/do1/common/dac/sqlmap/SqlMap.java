package cn.com.do1.common.dac.sqlmap;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.ErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 用于管理配置中的SQL语句
 */
@Service
public class SqlMap implements ISqlMap {
	/**
	 * 储存SQL部分的Map
	 */
	Map<String, SqlSection> sectionMap = new ConcurrentHashMap<String, SqlSection>();

	/**
	 * 获取已经替换了参数的SQL
	 * 
	 * @param id
	 *            SQL语句ID
	 * @return 替换好的SQL
	 * @throws BaseException
	 */
	public String getSqlById(String id) throws BaseException {
		if (!sectionMap.containsKey(id)) {
			// ID不存在，抛出异常！
			BaseException ex = new BaseException(String.valueOf(ErrorCode.ERR_DAC_NOSQL), "没有ID为" + id
					+ "的SQL");
			throw ex;
		}
		// With no caller condition, @{...} expressions are evaluated against an empty map.
		return sectionMap.get(id).getSql(new HashMap<String, Object>(1));
	}

	/**
	 * 获取已经替换了参数的SQL
	 * 
	 * @param id
	 *            SQL语句ID
	 * @param condition
	 *            替换的参数
	 * @return 替换好的SQL
	 * @throws BaseException
	 */
	public String getSqlById(String id, Object condition) throws BaseException {
		if (!sectionMap.containsKey(id)) {
			// ID不存在，抛出异常！
			BaseException ex = new BaseException(String.valueOf(ErrorCode.ERR_DAC_NOSQL), "没有ID为" + id
					+ "的SQL");
			throw ex;
		}
		// The condition object becomes the context for the @{...} expressions in the SQL.
		return sectionMap.get(id).getSql(condition);
	}

	/**
	 * 添加SQL语句片段
	 * 
	 * @param key
	 *            语句ID
	 * @param sql
	 *            语句
	 */
	public void addSql(String key, SqlSection sql) {
		// A duplicate id replaces the earlier section. This is how custom XML overrides base XML.
		sectionMap.put(key, sql);
	}
}
