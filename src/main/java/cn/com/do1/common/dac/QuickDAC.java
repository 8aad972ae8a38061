/*
 * QuickDAC runs SQL over one JDBC Connection per thread, held in static ThreadLocals, so every
 * instance on a thread shares that connection and its transaction depth. A statement written with
 * named parameters such as :name is rewritten to ? placeholders, and the positions of each name
 * are recorded per instance. The setPreValue overloads then bind values by name or index to the
 * single prepared statement in pstm, and an execute or get method runs it, closing it afterwards
 * when closePstm is set. Mapping result sets to objects, maps and lists goes through the DAC
 * helpers. buildSqlByField first removes where-conditions whose parameters are missing from a map;
 * the search, paging and update-by-map methods call it before preparing. The call order is
 * preparedSql, then binding, then execution, and beginTransaction and commit or rollbackQuietly
 * bracket transactional work.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IBaseDBVO;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.common.util.reflation.ClassUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuickDAC implements IBaseDAC{
	private final static transient Log log = LogFactory.getLog(QuickDAC.class);
	
	/**
	 * Connection bound to the current thread; getConnection reads it, and the constructors and
	 * beginTransaction fill it when it is null or closed.
	 */
	private static ThreadLocal<Connection> connThread = new ThreadLocal<Connection>();
	/**
	 * Depth of nested beginTransaction calls beyond the outermost one; it starts at 0 on each
	 * thread, and commit decrements it until the real commit can happen.
	 */
	private static ThreadLocal<Integer> transCount = new ThreadLocal<Integer>(){
		@Override
		public synchronized Integer initialValue() {
			return 0;
		}
	};
	/**
	 * Matches :name only where the colon is not preceded by a word character, so "a=:id" yields id
	 * but "t:id" does not match; group 2 is the bare name.
	 */
	private static final Pattern namedPattern = Pattern.compile("(\\B:(\\w+)\\b)");
	/**
	 * Matches one condition with an optional leading and/or: either "col op :name" with =, like,
	 * >, < or <> (name in group 5), or a between(...) whose first :name is in group 8.
	 */
	static Pattern whereParamPat=Pattern.compile("((and|or)\\s)*([^\\s]+?\\s*(=|like|>|<|<>)\\s*:([^\\s|\\)]+))|((and|or)\\s)*between\\(.*?:([^(\\s|,)]*),.*?\\)");
	/**
	 * Finds a "where" left with nothing after it except whitespace up to the end of the text or a
	 * closing parenthesis, which happens once every condition has been removed.
	 */
	static Pattern blankWhereParamPat=Pattern.compile("\\b(where)\\s*($|\\))");
	/**
	 * Current prepared statement; each preparedSql replaces it, and the setters and execute
	 * methods all work on it.
	 */
	private PreparedStatement pstm;	
	/**
	 * Batch statement that addBatch creates lazily and execBatch closes and clears.
	 */
	private Statement stam;
	/**
	 * Decides whether the execute methods close pstm after running, so that one prepared statement
	 * can be reused when it is false.
	 */
	private boolean closePstm=true;
	/**
	 * Maps each parameter name to its 1-based placeholder positions; for "a=:id or b=:id" it holds
	 * id -> [1, 2].
	 */
	private final Map<String,List<Integer>> namedParams =new HashMap<String,List<Integer>>();
	/**
	 * Cached result of getDbType, filled on the first successful lookup.
	 */
	private DBType dbType;
	private int tcount=0;

	/**
	 * Reuses the thread's connection while it is open; otherwise it takes a new one from
	 * ConnectionProvider and binds it to the thread.
	 */
	public QuickDAC() throws SQLException{
		Connection conn=getConnection();
		if(conn==null || conn.isClosed()){
			connThread.set(ConnectionProvider.getInstance().getConnection());
		}
	}
	/**
	 * _conn is bound only when the thread has no open connection; if one is already open, _conn is
	 * ignored.
	 */
	public QuickDAC(Connection _conn) throws SQLException{
		Connection conn=getConnection();
		if(conn==null || conn.isClosed()){
			connThread.set(_conn);
		}
	}
	/**
	 * Appends the position, creating the list on the first occurrence, so a name used twice keeps
	 * both positions in order.
	 */
	private void addNamedParame(String key,int value){
		List<Integer> values = namedParams.get(key);
		if (values == null){
			values = new ArrayList<Integer>();
			namedParams.put(key, values);
		}
		values.add(value);
	}
	/**
	 * Clears the previous statement's names, numbers each match from 1 in order of appearance and
	 * replaces it with ?. For example, "where a=:x and b=:y" becomes "where a=? and b=?" with x ->
	 * [1] and y -> [2]. Null or empty SQL throws.
	 */
	private String parseNamedParames(String _sql) throws SQLException{
		if(StringUtil.isNullEmpty(_sql))throw new SQLException("要执行的SQL语句为空！");
		Matcher m=namedPattern.matcher(_sql);
		namedParams.clear();
		int idx=1;
		while (m.find()) {			
			String s = m.group(2);
			addNamedParame(s,idx++);
		}		
		return _sql.replaceAll("(\\B:(\\w+)\\b)", "?");
	}
	/**
	 * Binding a name that does not occur in the prepared SQL throws instead of being ignored.
	 */
	private List<Integer> getNamedIndex(String name) throws SQLException{
		List<Integer> list= namedParams.get(name);
		if(list==null || list.isEmpty()){
			throw new SQLException("不存在指定的别名参数："+name);
		}
		return list;
	}
	
	public static void setBegin() throws SQLException {
		beginTransaction();
	}
	
	/**
	 * 开始事务处理
	 * @throws SQLException
	 */
	public static void beginTransaction() throws SQLException{
		// Makes sure the thread has an open connection before the transaction state is checked.
		Connection conn=getConnection();
		if(conn==null || conn.isClosed()){
			connThread.set(ConnectionProvider.getInstance().getConnection());
		}		
		// Autocommit already off means a transaction is open, so only the depth is counted. For
		// example, begin, begin, commit, commit: the second begin sets the depth to 1, the first
		// commit lowers it to 0, and only the second commit really commits.
		if (!(getConnection().getAutoCommit())){
			transCount.set(transCount.get()+1);
		}else
			connThread.get().setAutoCommit(false);
	}

	/**
	 * 提交事务处理，提交后关闭连接
	 * @throws SQLException
	 */
	public static void commit() throws SQLException {
		commit(true);
	}
	/**
	 * 提交事务处理
	 * @throws SQLException
	 */
	public static void commit(boolean destory) throws SQLException{		
		// Inner commits only decrement the depth. The outermost one commits, restores autocommit
		// and, when destory is true, closes and unbinds the connection and resets the depth.
		if (transCount.get() > 0){
			transCount.set(transCount.get()-1);
		}else{
			testConnection();
			Connection conn=getConnection();			
			conn.commit();
			conn.setAutoCommit(true);
			if(destory){
				conn.close();
				connThread.set(null);
				transCount.set(0);
			}
		}		
	}
	
	/**
	 * Ignores the nesting depth: it rolls back the whole transaction, closes and unbinds the
	 * connection and resets the depth. It returns false after logging any SQLException, including
	 * the one raised when no connection is open.
	 */
	public static boolean rollbackQuietly() {
		boolean succeeded=true;
		try{
			testConnection();
			Connection conn=getConnection();				
			conn.rollback();
			conn.setAutoCommit(true);		
			conn.close();
			connThread.set(null);
			transCount.set(0);
		}catch(SQLException e){
			log.error(e.getMessage(),e);
			succeeded=false;
		}
		return succeeded;
	}
	
	/**
	 * SQL texts build up on one lazily created statement of the thread connection until execBatch
	 * runs them.
	 */
	public void addBatch(String _batchSQL) throws SQLException{
		if(stam==null)
			stam=getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
		stam.addBatch(_batchSQL);
	}

	@Override
	public void clearBatch() throws SQLException {
		stam.clearBatch();		
	}

	/**
	 * Closing and nulling stam after execution makes the next addBatch start a fresh batch.
	 */
	public int[] execBatch() throws SQLException{
		int[] counts=stam.executeBatch();
		stam.close();
		stam=null;
		return counts;
	}

	@Override
	public void execBatchInsert(List<IBaseDBVO> paramList)
			throws DACException, SQLException, IllegalAccessException {
		
	}

	@Override
	public void execBatchUpdate(List<IBaseDBVO> paramList) 
			throws DACException, SQLException, IllegalAccessException {
		
	}
	
	public ResultSet getResultSet(String _sql) throws SQLException{
		testConnection();
		return DAC.getResultSet(getConnection(),_sql);
	}
	/**
	 * Runs the prepared statement and hands back the open ResultSet; pstm stays open here whatever
	 * closePstm says.
	 */
	public ResultSet getResultSet() throws SQLException{
		testConnection();
		testPrepared();
		return pstm.executeQuery();
	}
	
	/**
	 * Any mapping exception from DAC is logged and rethrown as an SQLException that carries only
	 * its message.
	 */
	@Override
	public <T> List<T> getList(String _sql,Class<T> _cls) throws SQLException{
		testConnection();
		try {
			return DAC.getList(getConnection(), _sql, _cls);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new SQLException(e.getMessage());
		}		
	}
	
	@Override
	public <T> T executeQuery(String _sql,Class<T> _cls) throws SQLException{
		testConnection();
		try {
			return DAC.executeQuery(getConnection(), _sql, _cls);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new SQLException(e.getMessage());
		}
	}
	
	public Map executeQuery(String _sql) throws SQLException{
		testConnection();
		return DAC.executeQuery(getConnection(), _sql);
	}
	
	@Override
	public void executeSql(String _sql) throws SQLException{
		testConnection();
		DAC.executeSql(getConnection(), _sql);
	}

	public void preparedSql(String _sql) throws SQLException {
		preparedSql(_sql,true);
	}
	/**
	 * Named parameters are parsed first, which drops bindings left from the previous statement.
	 * SQL whose first six characters read "select" in any case, such as "SELECT id ...", gets a
	 * forward-only read-only statement; anything else gets a scroll-sensitive updatable one. Text
	 * shorter than six characters throws from substring.
	 */
	public void preparedSql(String _sql,boolean _closeStam) throws SQLException{
		testConnection();
		String sql=parseNamedParames(_sql);
		if("select".equals(_sql.substring(0, 6).toLowerCase()))
			pstm= getConnection().prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		else
			pstm= getConnection().prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
		closePstm=_closeStam;		
	}
	
	/**
	 * Runs pstm and maps the result through DAC.getObjFromResult, then closes the result set and,
	 * when closePstm is true, the statement.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T executeQuery(Class<T> _cls) throws SQLException {
		testConnection();
		testPrepared();
		ResultSet rs= pstm.executeQuery();
		T obj;
		try {
			obj = DAC.getObjFromResult(rs,_cls);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new SQLException(e.getMessage());
		}		
		rs.close();
		if(closePstm)
			pstm.close();
		return obj;
	}

	/**
	 * Returns the row count reported by the driver and closes pstm when closePstm is true.
	 */
	@Override
	public int executeUpdate() throws SQLException {
		testConnection();
		testPrepared();
		int i= pstm.executeUpdate();
		if(closePstm)
			pstm.close();
		return i;
	}
	
	@Override 
	public int executUpdate() throws SQLException{
		return executeUpdate();
	}

	@Override
	public Map executeQuery() throws SQLException {
		testConnection();
		testPrepared();
		ResultSet rs= pstm.executeQuery();
		Map map= DAC.getMapFromResult(rs);
		rs.close();
		if(closePstm)
			pstm.close();
		return map;
	}

	@Override
	public <T> List<T> getList(Class<T> _cls) throws SQLException {
		testConnection();
		testPrepared();		
		ResultSet rs= pstm.executeQuery();		
		List<T> list;
		try {
			list = DAC.getListFromResult(rs,_cls);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new SQLException(e.getMessage());
		}	
		rs.close();
		if(closePstm)
			pstm.close();
		return list;
	}

	@Override
	public List getList() throws SQLException {
		testConnection();
		testPrepared();		
		ResultSet rs= pstm.executeQuery();		
		List list=DAC.getMapListFromResult(rs);					
		rs.close();
		if(closePstm)
			pstm.close();
		return list;
	}
	
	/**
	 * Guards binding and execution that happen before any preparedSql call.
	 */
	private void testPrepared() throws SQLException{
		if(pstm==null)
			throw new SQLException("预处理语句还未准备好");
	}
	/**
	 * Reads the whole character stream into a String in 4096-character chunks and closes the
	 * reader; a null reader gives null.
	 */
	static String readClob(Reader reader) throws IOException {
		if (reader == null) return null;
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) != -1) sb.append(buf, 0, n);
		reader.close();
		return sb.toString();
	}
	/**
	 * Buffers the whole stream in memory so the returned stream stays readable after executeScalar
	 * closes the result set in its finally block. An IOException is rethrown as an SQLException.
	 */
	static InputStream copyStream(InputStream in) throws SQLException {
		if (in == null) return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			in.close();
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}
	private static void testConnection() throws SQLException{
		if(getConnection()==null || getConnection().isClosed()){
			throw new SQLException("连接未初始化或已关闭");
		}	
	}
	/**
	 * Null is bound as a VARCHAR null. A String longer than 500 characters (50*10) is bound as a
	 * character stream of its length, so a 501-character value streams while a 500-character one
	 * goes through setObject.
	 */
	@Override
	public void setPreValue(int _index, Object _value) throws SQLException {
		testPrepared();	
		if (_value == null) {
			pstm.setNull(_index, Types.VARCHAR);
		} else if (_value instanceof String) {
			String value=(String)_value;
			if(50*10<value.length()){
				Reader reader = new StringReader(value);
				pstm.setCharacterStream(_index, reader, value.length());
			}else
				pstm.setObject(_index, _value);
		} else
			pstm.setObject(_index, _value);
	}
	
	/**
	 * Binds the value at every position of the name. Null goes to setPreNullValue; otherwise the
	 * code from ClassTypeUtil.getTypeByClass picks a cast and a typed overload, and Timestamp and
	 * java.sql.Date are first converted to java.util.Date so they bind through setTimestamp. Codes
	 * with no branch use the Object overload.
	 */
	public QuickDAC setPreValue(String name,Object value) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		for (Integer e : list) {
			if (value == null) {
				setPreNullValue(e);
			} else {
				switch (ClassTypeUtil.getTypeByClass(value.getClass())) {
				case 10:
					setPreValue(e, (Date) value);
					break;
				case 2:
					setPreValue(e, (Double) value);
					break;
				case 1:
					setPreValue(e, (Float) value);
					break;
				case 0:
					setPreValue(e, (Integer) value);
					break;
				case 9:
					setPreValue(e, (Long) value);
					break;
				case 7:
					setPreValue(e, new java.util.Date(((Timestamp)value).getTime()));
					break;					
				case 6:
					setPreValue(e, new java.util.Date(((java.sql.Date)value).getTime()));
					break;	
				case 3:
					setPreValue(e, (BigDecimal) value);
					break;
				case 4:
					setPreValue(e, (Boolean) value);
					break;
				default:
					setPreValue(e, value);
				}
			}
		}
		return this;
	}

	/**
	 * Same as the untyped form, except that nulls and ordinary values carry the given
	 * java.sql.Types code; long strings still stream.
	 */
	@Override
	public void setPreValue(int _index, Object _value, int _type) throws SQLException {
		testPrepared();	
		if (_value == null)
			pstm.setNull(_index, _type);
		else if (_value instanceof String &&  50*10<_value.toString().length()) {
			Reader reader = new StringReader(_value.toString());
			pstm.setCharacterStream(_index, reader, _value.toString().length());
		} else
			pstm.setObject(_index, _value,_type);
	}

	public QuickDAC setPreValue(String name,Object value,int type) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		for (Integer e : list) {
			setPreValue(e,value,type);
		}
		return this;
	}
	
	/**
	 * Binds a Timestamp built from the millisecond value, so the time of day is kept; null becomes
	 * a DATE null.
	 */
	public QuickDAC setPreValue(int _index, Date _value) throws SQLException {
		testPrepared();
		if (_value == null)
			pstm.setNull(_index, Types.DATE);
		else{
			Timestamp s = new Timestamp(_value.getTime());
			pstm.setTimestamp(_index, s);
		}
		return this;
	}

	public QuickDAC setPreValue(String name,Date value) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		for (Integer e : list) {
			setPreValue(e,value);
		}
		return this;
	}

	/**
	 * Numeric wrappers bind through the typed overload with Types.NUMERIC, and the same holds for
	 * the Long, Double and BigDecimal forms below.
	 */
	public QuickDAC setPreValue(int _index, Integer _value) throws SQLException {
		setPreValue(_index, _value, Types.NUMERIC);
		return this;
	}

	public QuickDAC setPreValue(String name,Integer value) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		for (Integer e : list) {
			setPreValue(e,value);
		}
		return this;
	}

	public QuickDAC setPreValue(int _index, Long _value) throws SQLException {
		setPreValue(_index, _value, Types.NUMERIC);
		return this;
	}
	
	public QuickDAC setPreValue(String name,Long value) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		for (Integer e : list) {
			setPreValue(e,value);
		}
		return this;
	}

	public QuickDAC setPreValue(int _index, Double _value) throws SQLException {
		setPreValue(_index, _value, Types.NUMERIC);
		return this;
	}

	public QuickDAC setPreValue(String name,Double value) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		for (Integer e : list) {
			setPreValue(e,value);
		}
		return this;
	}
	
	public QuickDAC setPreValue(int _index, BigDecimal _value) throws SQLException {
		setPreValue(_index, _value, Types.NUMERIC);
		return this;
	}
	
	public QuickDAC setPreValue(String name,BigDecimal value) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		for (Integer e : list) {
			setPreValue(e,value);
		}
		return this;
	}

	/**
	 * Binds as VARCHAR, or as a character stream when longer than 500 characters.
	 */
	public QuickDAC setPreValue(int _index, String _value) throws SQLException {
		setPreValue(_index, _value, Types.VARCHAR);
		return this;
	}
	
	public QuickDAC setPreValue(String name,String value) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		for (Integer e : list) {
			setPreValue(e,value);
		}
		return this;
	}	

	public QuickDAC setPreNullValue(int _index) throws SQLException {
		testPrepared();
		pstm.setNull(_index, java.sql.Types.VARCHAR);
		return this;
	}
	
	/**
	 * The name is resolved before the prepared check, so an unknown name throws even when nothing
	 * is prepared.
	 */
	public QuickDAC setPreNullValue(String name) throws SQLException {
		List<Integer> list = getNamedIndex(name);
		testPrepared();		
		for (Integer e : list) {
			pstm.setNull(e, java.sql.Types.VARCHAR);
		}
		return this;
	}

	 /**
	  * Keys that do not appear in the prepared SQL are skipped, so the map may carry extra
	  * entries; nothing is bound when AssertUtil reports the map empty.
	  */
	 @Override
	public void setPreValues(Map<String, Object> params) throws SQLException{
		if(!AssertUtil.isEmpty(params)){
			testPrepared();
			for (Entry<String, Object> entry : params.entrySet()) {
				if (namedParams.containsKey(entry.getKey()))
				setPreValue(entry.getKey(),entry.getValue());
			}
		}
	}

	 /**
	  * Collects the first column of each row as a string, keeping SQL nulls as null, and returns
	  * null rather than an empty array when there are no rows.
	  */
	 @Override
	public String[] getArray() throws SQLException {
		testConnection();
		testPrepared();		
		ResultSet rs= pstm.executeQuery();		
		List<String> list=new ArrayList<String>();
		while(rs.next()){
			Object o=rs.getObject(1);
			list.add(o==null?null:o.toString());
		}
		rs.close();
		if(closePstm)
			pstm.close();
		return list.size()>0?list.toArray(new String[list.size()]):null;	
	}
	
	
	/**
	 * 读取首行首列的值，并按type转换
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T executeScalar(Class<T> type) throws SQLException {
		// Limits the statement to one row for this call. A String target reads CLOB columns
		// through a reader and other columns with getString; a stream target buffers the column;
		// every other target uses the typed getter that matches its type code.
		this.testPrepared();
		int maxRows = this.pstm.getMaxRows();
		this.pstm.setMaxRows(1);
		ResultSet rs = null;
		try {
			if ((rs = this.pstm.executeQuery()) != null && rs.next()) {
				int colType = rs.getMetaData().getColumnType(1);
				switch (ClassTypeUtil.getTypeByClass(type)) {
				case 5: {
					switch (colType) {
					case Types.CLOB:
						try {
							return (T) readClob(rs.getCharacterStream(1));
						} catch (IOException e) {
							throw new SQLException("从CLOB转换成String的时候，发生异常。");
						}
					default:
						return (T) rs.getString(1);
					}
				}
				case 16:
					switch (colType) {
					case Types.BINARY:
					case Types.LONGVARBINARY:
					case Types.BLOB:
						return (T) copyStream(rs.getBinaryStream(1));
					case Types.CLOB:
						return (T) copyStream(rs.getAsciiStream(1));
					default:
						return (T) copyStream(rs.getAsciiStream(1));
					}
				default: {
					Object value;
					switch (ClassTypeUtil.getTypeByClass(type)) {
					case 10: {
						Timestamp ts = rs.getTimestamp(1);
						return (ts == null) ? null : (T) new Date(ts.getTime());
					}
					case 2:
						value = rs.getDouble(1);
						break;
					case 1:
						value = rs.getFloat(1);
						break;
					case 0:
						value = rs.getInt(1);
						break;
					case 9:
						value = rs.getLong(1);
						break;
					case 4:
						value = rs.getBoolean(1);
						break;
					case 3:
						value = rs.getBigDecimal(1);
						break;
					case 6:
						value = rs.getDate(1);
						break;
					case 7:
						value = rs.getTimestamp(1);
						break;
					default:
						value = rs.getString(1);
						break;
					}
					return (T) value;
				}
				}
			}
		} finally {
			// Closes the result set; a statement that is kept open gets its earlier max-rows value
			// back so later queries are not cut to one row.
			DAC.close(null, null, rs);
			if (closePstm) {
				DAC.close(null, null, this.pstm);
			} else {
				this.pstm.setMaxRows(maxRows);
			}
		}
		// Reached only when the query returned no row.
		return null;
	}

	@Override
	public int executeCount(String _sql) throws SQLException{
		return DAC.executeCount(getConnection(), _sql);
	}

	/**
	 * A query returning no row makes executeScalar return null, which is reported here as an
	 * SQLException.
	 */
	@Override
	public int executeCount() throws SQLException{
		Integer count=executeScalar(Integer.class);
		if(count==null)throw new SQLException("无法将NULL转换成int");
		return count;
	}
	
	/**
	 * Releases resources only while autocommit is on, so a connection in an open transaction
	 * survives. It then closes the connection and both statements, unbinds the connection and
	 * resets the depth, and only logs failures.
	 */
	public void destory(){
		try {
			if (getConnection() != null && getConnection().getAutoCommit()) {
				DAC.close(getConnection(), null, stam,pstm);
				connThread.set(null);
				transCount.set(0);
			}
		} catch (SQLException e) {
			log.error(e);
		}
	}	
	/**
	 * Closes the batch and prepared statements but leaves the thread connection open and bound.
	 */
	public void destoryWithoutConnection(){		
		DAC.close(null, null,stam,pstm);
	}	
	/**
	 * 线程内绑定的连接
	 * @return
	 */
	public static Connection getConnection(){
		return connThread.get();
	}
	
	/**
	 * Uses the Oracle-style sequence query from dual, with the sequence name concatenated into the
	 * text, and reads the CT column from the mapped row.
	 */
	@Override
	public Long getNextSequence(String sequenceTable) throws SQLException {
		preparedSql("Select " + sequenceTable + ".nextval as ct from dual");
		return Long.valueOf(executeQuery().get("CT").toString());
	}

	/**
	 * Binds every field, nulls included, because updateAll is passed as true.
	 */
	@Override
	public <T extends IBaseDBVO> void insertData(T _dbvo) throws SQLException {
		String sql = SQLBuilder.buildInsertSQL(_dbvo);
		executeUpdate(_dbvo, sql, true);
	}

	@Override
	public <T extends IBaseDBVO> void updateData(T _dbvo,boolean updateAll) throws SQLException {
		String sql = SQLBuilder.buildUpdateSQL(_dbvo, updateAll);
		executeUpdate(_dbvo, sql, updateAll);
	}

	/**
	 * @param _dbvo
	 * @param _sql
	 * @returns	影响的条数
	 * @throws SQLException
	 */
	@Override
	public int executeUpdate(IBaseDBVO _dbvo, String _sql,boolean updateAll) throws SQLException {
		preparedSql(_sql);
		try {
			Field[] columns = ClassUtil.getFields(_dbvo.getClass());
			for (Field column : columns) {
				Object value = column.get(_dbvo);
				if(value!=null || updateAll)
					setPreValue(column.getName(), value);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new SQLException(e.getMessage());
		}
		return executeUpdate();
	}

	/**
	 * Takes each :name's value from the same-named field of _dbvo; conditions whose field is null
	 * are then removed, because the three-argument searchByField ignores null values.
	 */
	@Override
	public <T> List<T> executeQuery(T _dbvo, String _sql,
			Class<T> _cls) throws Exception {
		Map<String,Object> searchMap=buildSearchMap(_dbvo, _sql);
		return searchByField(_cls, _sql, searchMap);
	}
	public void updateByField(IBaseDBVO po,String[] fieldName,boolean updateAll)
			throws SQLException, InvocationTargetException,
			NoSuchMethodException, IllegalAccessException {
		
	}
	
	/**
	 * Collects the field value of _dbvo for every named parameter in _sql, keyed by that name.
	 */
	private <T> Map<String, Object> buildSearchMap(T _dbvo, String _sql) throws Exception {
		Map<String,Object> searchMap=new HashMap<String,Object>();
		Matcher m=namedPattern.matcher(_sql);
		while (m.find()) {			
			 String key = m.group(2);
			 searchMap.put(key, ClassUtil.getField(_dbvo.getClass(), key).get(_dbvo));
		} 
		return searchMap;
	}
	/**
	 * fieldList and valueList are parallel. appendSQL goes after a space, and only non-null values
	 * are bound.
	 */
	@Override
	public <T extends IBaseDBVO> List<T> searchByField(Class<T> clz,
			String[] fieldList, Object[] valueList, String appendSQL)
			throws Exception {
		String runSQL = SQLBuilder.getSearchSql(clz.newInstance(), fieldList,valueList);
		if(!AssertUtil.isEmpty(appendSQL))
			runSQL=runSQL+" "+appendSQL;
		preparedSql(runSQL);
		setPreValues(fieldList, valueList);
        return getList(clz);
	}

	
	@Override
	public <T extends IBaseDBVO> Pager pageSearchByField(Class<T> clz,Map<String,Object> searchMap, String appendSQL, Pager pager)
			throws Exception, BaseException {		
		// A null map becomes empty arrays; otherwise keys and values are passed as two parallel
		// arrays taken from the same map.
		return searchMap==null?
				pageSearchByField(clz,new String[0],new Object[0], appendSQL, pager):
				pageSearchByField(clz, searchMap.keySet().toArray(new String[searchMap.size()]), searchMap.values().toArray(), appendSQL, pager);
	}

	@Override
	public <T extends IBaseDBVO> Pager pageSearchByField(Class<T> clz,String[] fields, Object[] values, String appendSQL, Pager pager)
			throws Exception, BaseException {
		// The count and data queries get the same appendSQL, and PageQuery binds each non-null
		// value to both under its field name.
		String runSQL = SQLBuilder.getSearchSql(clz.newInstance(),fields, values);
		String countSQL=SQLBuilder.getCountSql(clz.newInstance(), fields, values);
		PageQuery pageQuery=new PageQuery(pager, this);		
		if(!AssertUtil.isEmpty(appendSQL))
			runSQL=runSQL+" "+appendSQL;
		if(!AssertUtil.isEmpty(appendSQL)){
			countSQL=countSQL+" "+appendSQL;
		}
		pageQuery.setDataSQL(runSQL);
    	pageQuery.setCountSQL(countSQL);   
    	for (int i=0;i<fields.length;i++) {
    		if(values[i]!=null)
    			pageQuery.setPreValueBoth(fields[i], values[i]);    		
		}
        return pageQuery.getPageData(clz);
	}
    
    /**
     * Drops conditions whose map value is null.
     */
    public <T>  List<T> searchByField(Class<T> clz, String sql,Map<String,Object> paramMap) throws Exception, SQLException {
        return searchByField(clz,sql,paramMap,true);
    }

    @Override
    public <T> List<T> searchByField(Class<T> clz, String sql,Map<String,Object> paramMap, boolean ignoreNullValue)
            throws Exception, SQLException {
        // Conditions removed by buildSqlByField lose their names from the SQL, so setPreValues
        // then skips those map keys.
        String querySQL=buildSqlByField(sql,paramMap,ignoreNullValue);
        preparedSql(querySQL);
        setPreValues(paramMap);
        return getList(clz);
    }    

	@Override
	public long countByField(Class<? extends IBaseDBVO> clz, String[] fieldList, Object[] valueList) throws Exception {
		return 0;
	}

	@Override
	public <T extends IBaseDBVO> void deleteByField(T po, String fieldName, Object fieldValue) throws Exception {
		
	}

	@Override
	public <T extends IBaseDBVO> void deleteData(T _dbvo) throws Exception {
		
	}

	@Override
	public <T> Pager pageSearchByField(Class<T> clz, String countSql, String dataSql, Map<String, Object> paramMap, Pager pager)
			throws Exception, BaseException {
		return pageSearchByField(clz, countSql, dataSql, paramMap, pager, true);
	}
	@Override
	public <T> Pager pageSearchByField(Class<T> clz, String countSql, String dataSql,
			Map<String, Object> paramMap, Pager pager, boolean ignoreNullValue)
			throws Exception, BaseException {
		// Both queries are trimmed with the same map and rule, and every map entry, nulls
		// included, is passed to PageQuery for both.
		String runSQL=buildSqlByField(dataSql,paramMap,ignoreNullValue);		
		String countSQL=buildSqlByField(countSql,paramMap,ignoreNullValue);
		PageQuery pageQuery=new PageQuery(pager, this);
		pageQuery.setDataSQL(runSQL);
		pageQuery.setCountSQL(countSQL); 
		if (paramMap != null)
		for (Entry e : paramMap.entrySet()) {
			pageQuery.setPreValueBoth(e.getKey().toString(),e.getValue());
		}
		return pageQuery.getPageData(clz);
	}

	/**
	 * Removes each matched condition whose key is absent, or null when ignoreNullValue is set; a
	 * null map removes them all. Example: "... where a=:a and b=:b" with {b=1} first drops "a=:a",
	 * then the where-and cleanup yields "... where b=:b". With an empty map the bare "where" is
	 * removed as well.
	 */
	public String buildSqlByField(String sql,Map<String,Object> paramMap,boolean ignoreNullValue){
        Matcher matcher=whereParamPat.matcher(sql);
        String key;
        StringBuffer sb=new StringBuffer();
        while (matcher.find()) {
            // Group 5 holds the name for an operator condition and group 8 for a between(...)
            // condition.
            if(matcher.group(5)==null)key=matcher.group(8);else key=matcher.group(5) ;
            if(paramMap==null ||  (!paramMap.containsKey(key) || (ignoreNullValue && paramMap.get(key)==null) ))
                matcher.appendReplacement(sb,"");
        }
        matcher.appendTail(sb);
        // Removing the first condition can leave "where and ..."; this drops the dangling and/or
        // after where.
        sql=sb.toString().replaceAll("\\b(where\\s+)(and|or)\\s", "$1");
        matcher=blankWhereParamPat.matcher(sql);
        while (matcher.find()) {
            sql=sql.replace(matcher.group(1),"");
        }
        return sql;
    }	

    
    /**
     * Parallel arrays; positions with null values are not bound.
     */
    private void setPreValues(String[] fieldList, Object[] valueList) throws SQLException {
        for (int i=0;i<fieldList.length;i++) {
            if(valueList[i]!=null)
                setPreValue(fieldList[i],valueList[i]);
        }
    }
	public static void main(String[] args) {
		System.out.println("selecta* from".substring(0, 6));
	}
	@Override
	public DBType getDbType() throws SQLException {
		if(dbType==null){
			testConnection();
			// The product name after StringUtil.CnvSmallChr is compared with known names; for
			// example a name that gives "microsoft sql server" contains "microsoft" and maps to
			// SQLSERVER. Any unknown product throws and leaves dbType unset.
			String typeName=StringUtil.CnvSmallChr(getConnection().getMetaData().getDatabaseProductName());
			if("mysql".equals(typeName)){
				dbType=DBType.MYSQL;
			}else if("oracle".equals(typeName)){
				dbType=DBType.ORACLE;				
			}else if("sqlserver".equals(typeName) || typeName.contains("microsoft")){
				dbType=DBType.SQLSERVER;		
			}else{
				throw new SQLException("不被支持的数据库产品名"+typeName);
			}
		}
		return dbType;
	}
	
	@Override
	public void updateByField(String sql, Map searchMap, boolean updateAll)
			throws SQLException {		
		// ignoreNullValue is the inverse of updateAll. With updateAll true, null entries keep
		// their conditions and are bound as nulls; with false, those conditions are removed before
		// preparing.
		String updateSQL=buildSqlByField(sql,searchMap,!updateAll);
        preparedSql(updateSQL);
        setPreValues(searchMap);
        executeUpdate();		
	}

}
