/*
 * Static JDBC helpers that run SQL on a Connection the caller supplies and turn the results into
 * beans, maps of column label to value, or a count. The query methods open a forward-only,
 * read-only statement and pass the ResultSet to a converter. Beans are built by
 * BeanHelper.getBeanFromResult, and rows become ExMap entries keyed by column label. The statement
 * and result set are closed in finally blocks. getResultSet and the get*FromResult converters
 * leave closing to the caller. Only the close methods close a Connection; they release the result
 * set, then the statements, then the connection.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.util.ExMap;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.reflation.ClassTypeUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据访问对象的构件,提供对数据库CURD的通用方法
 *
 */
public class DAC {
	private static final Log log = LogFactory.getLog(DAC.class);

	/**
	 * 通过SQL语句从数据库中读取数据 注意： 1.不负责关闭结果集。 2.返回的rs实际上是一个cursor
	 */
	public static ResultSet getResultSet(Connection _conn, String _sql) throws SQLException {
		ResultSet rs = null;
		// A null or empty SQL string returns null, so getList and executeQuery then hand null to a
		// converter, whose first next() call throws NullPointerException.
		if(_sql != null && _sql.length() > 0) {
			// The Statement is not returned; callers reach it through rs.getStatement(), as
			// closeCursor does.
			Statement pstm = _conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = pstm.executeQuery(_sql);
		}
		return rs;
	}

	/**
	 * 执行SQL语句,返回的不是数据对象而是该SQL结果集合转换后的通用结构对象List,主要用于处理连表查询情况
	 *
	 * @param _sql
	 *            通用查询语句
	 */
	public static <T> List<T> getList(Connection _conn, String _sql, Class<T> _cls) throws SQLException {
		_cls = ClassTypeUtil.getAutoReplaceBean(_cls);// 将接口类型转换成具体实现类
		List<T> returnList;
		ResultSet rs = null;
		try {
			rs = getResultSet(_conn, _sql);
			returnList = getListFromResult(rs, _cls);
		}
		finally {
			// closeCursor closes the statement created in getResultSet together with the result
			// set, but the Connection stays open for the caller.
			closeCursor(rs);
		}
		return returnList;
	}

	/**
	 * 将结果集中的所有记录转换为指定类型的对象列表
	 */
	@SuppressWarnings("rawtypes")
	public static <T> List<T> getListFromResult(ResultSet _rs, Class<T> _cls) throws SQLException {
		_cls = ClassTypeUtil.getAutoReplaceBean(_cls);
		List returnList = new ArrayList();
		while(_rs.next()) {
			try {
				// A failure mapping any row aborts the whole list and is rethrown as a
				// SQLException that carries only the message, so the original stack trace appears
				// only in the log.
				returnList.add(BeanHelper.getBeanFromResult(_rs, _cls));
			}
			catch(Exception e) {
				log.error(e);
				// 异常信息封装的问题
				throw new SQLException(e.getMessage());
			}
		}
		return returnList;
	}

	/**
	 * 通过SQL语句从数据库中获取指定的对象，注意,只会获取一条记录的数据
	 *
	 * @param _sql
	 *            数据库操作语句
	 */
	public static <T> T executeQuery(Connection _conn, String _sql, Class<T> _cls) throws Exception {
		_cls = ClassTypeUtil.getAutoReplaceBean(_cls);
		T returnBean;
		ResultSet rs = null;
		try {
			rs = getResultSet(_conn, _sql);
			// Only the first row is mapped; any further rows are ignored, and an empty result
			// gives null.
			returnBean = getObjFromResult(rs, _cls);
		}
		finally {
			closeCursor(rs);
		}

		return returnBean;
	}

	/**
	 * 将结果集中的下一条记录转换为指定类型的对象，没有记录时返回null
	 */
	public static <T> T getObjFromResult(ResultSet _rs, Class<T> _cls) throws Exception {
		_cls = ClassTypeUtil.getAutoReplaceBean(_cls);
		T returnBean;
		// Advances the cursor by one row, so repeated calls on the same ResultSet map successive
		// rows.
		if(_rs.next()) {
			returnBean = BeanHelper.getBeanFromResult(_rs, _cls);
		}
		else {
			returnBean = null;
		}
		return returnBean;
	}

	/**
	 * 从数据库中获取一个返回结果集,主要用于一些连表时返回多个字段的情况
	 * 返回第一条记录的字段名与值组成的Map
	 *
	 * @param _sql
	 *            数据库操作语句
	 */
	public static Map executeQuery(Connection _conn, String _sql) throws SQLException {
		PreparedStatement pstm = null;
		ResultSet rs = null;
		Map map;
		try {
			log.debug("查询语句为：" + _sql);
			pstm = _conn.prepareStatement(_sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = pstm.executeQuery();
			// An empty result gives an empty ExMap, not null.
			map = getMapFromResult(rs);
		}
		finally {
			// Close failures are swallowed so that an exception thrown by the query itself is the
			// one that reaches the caller.
			if(rs != null) {
				try {
					rs.close();
				}
				catch(SQLException e) {
				}
			}
			if(pstm != null) {
				try {
					pstm.close();
				}
				catch(SQLException e) {
				}
			}
		}
		return map;
	}

	/**
	 * 执行统计语句,返回第一条记录第一列的整数值,没有记录时返回0
	 *
	 * @param _sql
	 *            数据库操作语句
	 */
	public static int executeCount(Connection _conn, String _sql) throws SQLException {
		PreparedStatement pstm = null;
		ResultSet rs = null;
		int i = 0;
		try {
			log.debug("统计长度语句为：" + _sql);
			pstm = _conn.prepareStatement(_sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = pstm.executeQuery();
			// A SQL NULL in the first column is read by getInt as 0, the same value returned when
			// there are no rows.
			if(rs.next()) {
				i = rs.getInt(1);
			}
		}
		finally {
			if(rs != null) {
				try {
					rs.close();
				}
				catch(SQLException e) {
				}
			}
			if(pstm != null) {
				try {
					pstm.close();
				}
				catch(SQLException e) {
				}
			}
		}
		return i;
	}

	/**
	 * 将结果集中的下一条记录转换为字段名与值组成的Map
	 */
	@SuppressWarnings("unchecked")
	public static Map getMapFromResult(ResultSet _rs) throws SQLException {
		ExMap returnMap = new ExMap();
		if(_rs.next()) {
			ResultSetMetaData rsmd = _rs.getMetaData();
			// Columns are keyed by label, so an alias such as count(*) AS total is stored under
			// total rather than the expression.
			for(int i = 1; i <= rsmd.getColumnCount(); i++) {
				String name = rsmd.getColumnLabel(i);
				returnMap.put(name, _rs.getObject(name));
			}
		}
		return returnMap;
	}

	/**
	 * 执行SQL语句,如果失败，则抛出异常
	 *
	 * @param _sql 语句
	 */
	public static void executeSql(Connection _conn, String _sql) throws SQLException {
		Statement stm = null;
		// A null or empty SQL string does nothing and raises no error.
		if(_sql != null && _sql.length() > 0) {
			try {
				stm = _conn.createStatement();
				stm.execute(_sql);
			}
			finally {
				if(stm != null) {
					try {
						// A close failure is only logged, so an exception from execute is not
						// replaced.
						stm.close();
					}
					catch(SQLException e) {
						log.error(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * 关闭相应的连接。 这里通过委托另一个close方法来实现 按照条用链的逆序关闭
	 *
	 * @param _conn Connection
	 * @param _pstm PreparedStatement
	 * @param _rs ResultSet
	 */
	public static void close(Connection _conn, PreparedStatement _pstm, ResultSet _rs) {
		// Reorders the arguments so the varargs overload closes the result set, then the
		// statement, then the connection.
		close(_conn, _rs, _pstm);
	}

	/**
	 * 关闭相应的连接。 按照条用链的逆序关闭
	 *
	 * @param _conn
	 *            Connection
	 * @param _rs
	 *            ResultSet
	 * @param _stms
	 *            Statement 可能出现延迟关闭 解决：将statement放入数组
	 */
	public static void close(Connection _conn, ResultSet _rs, Statement... _stms) {
		// Each resource is closed on its own; a failure is logged as a warning and does not stop
		// the next resource from being closed.
		if(_rs != null) {
			try {
				_rs.close();
			}
			catch(SQLException e) {
				log.warn("警告：关闭结果集时发生异常" + e.getMessage());
			}
		}
		if(_stms != null && _stms.length > 0) {
			for(Statement st : _stms) {
				if(st != null) {
					try {
						st.close();
					}
					catch(SQLException e) {
						log.warn("警告：关闭活动语句时发生异常" + e.getMessage());
					}
				}
			}
		}
		if(_conn != null) {
			// If isClosed itself throws, the flag stays false and close is still attempted.
			boolean isConnClosed = false;
			try {
				isConnClosed = _conn.isClosed();
			}
			catch(SQLException e) {
			}
			if(!isConnClosed) {
				try {
					_conn.close();
				}
				catch(SQLException e) {
					log.warn("警告：关闭连接中发生异常" + e.getMessage());
				}
			}
		}
	}

	/**
	 * 将结果集中的所有记录转换为Map格式的列表
	 */
	@SuppressWarnings("unchecked")
	public static List getMapListFromResult(ResultSet _rs) throws SQLException {
		List returnList = new ArrayList();
		while(_rs.next()) {
			// Each row gets a fresh ExMap keyed by column label, so an empty result yields an
			// empty list.
			ExMap returnMap = new ExMap();
			ResultSetMetaData rsmd = _rs.getMetaData();
			for(int i = 1; i <= rsmd.getColumnCount(); i++) {
				String name = rsmd.getColumnLabel(i);
				returnMap.put(name, _rs.getObject(name));
			}
			returnList.add(returnMap);
		}
		return returnList;
	}

	/**
	 * 关闭结果集及其所属的语句
	 *
	 * @param _rs ResultSet
	 */
	private static void closeCursor(ResultSet _rs) {
		if(_rs != null) {
			try {
				// The statement is closed before the result set; under JDBC, closing a Statement
				// also closes its current ResultSet, so the second close is expected to have
				// nothing left to do.
				_rs.getStatement().close();
			}
			catch(SQLException ex) {
				log.error(ex.getMessage(), ex);
			}
			try {
				_rs.close();
			}
			catch(SQLException ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}

}
