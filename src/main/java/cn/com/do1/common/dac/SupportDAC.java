/*
 * Runs JDBC work on a connection obtained through Spring's DataSourceUtils. Each thread keeps one
 * PreparedStatement and one Statement, each with a usage counter that closes it when the count
 * falls back to zero. preparedSql turns :name placeholders into positional ? markers and records
 * every position of each name in a per-thread map. The setPreValue overloads look names up in that
 * map and bind by index, so a statement must be prepared before values are set or it is executed.
 * The execute and list methods take a count, run the statement and release it in finally, so a
 * prepared statement normally serves one execution. Entity CRUD gets its SQL from SQLBuilder, and
 * buildSqlByField prunes where conditions with missing parameters and expands array values before
 * the search and paging methods bind them, the paging ones through PageQuery.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IBaseDBVO;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.common.util.reflation.ClassUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.io.IOException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class SupportDAC implements IBaseDAC {

    /**
     * The logger is obtained under QuickDAC's class, so messages from this class appear under that
     * category.
     */
    private static final transient Log              log                = LogFactory.getLog(QuickDAC.class);

    /**
     * Matches one where condition bound to a named parameter: an optional leading and/or, an
     * operand, an operator (=, like, >, in, <, <>, <=, >=), optional opening parentheses and
     * :name, with the name in group 5. The second alternative matches between(...:name,...) and
     * puts the first parameter name, up to the comma, in group 8. Matching ignores case, but
     * buildSqlByField's own and/or checks on the matched text do not.
     */
    static Pattern                                  whereParamPat      = Pattern
                                                                           .compile(
                                                                                   "(\\s(and|or)\\s)*\\s*([^\\s]+?\\s*(=|like|>|in|<|<>|<=|>=)\\s*\\(*:([^\\s|\\)]+)\\)*)|(\\s(and|or)\\s)*\\s*between\\(.*?:([^(\\s|,)]*),.*?\\)",
                                                                                   Pattern.CASE_INSENSITIVE);

    /**
     * Finds a where keyword followed only by whitespace and then the end of the SQL or a closing
     * parenthesis, that is, a where left with no conditions; group 1 is the keyword as written.
     */
    static Pattern                                  blankWhereParamPat = Pattern.compile(
                                                                           "\\b(where)\\s*($|\\))",
                                                                           Pattern.CASE_INSENSITIVE);

    /**
     * Injected through setDataSource; connections are fetched from it on demand by getConnection
     * rather than held in a field.
     */
    private DataSource                              dataSource;
    /**
     * Filled by getDbType on its first successful call and shared by every thread using this
     * instance.
     */
    private DBType                                  dbType;

    /**
     * Per-thread map from each named parameter to the 1-based ? positions it occupies in the SQL
     * last parsed on that thread; parseNamedParames clears and refills it.
     */
    private ThreadLocal<Map<String, List<Integer>>> nameLocal          = new ThreadLocal<>();

    /**
     * The thread's current PreparedStatement; preparedSql replaces it and closePreparedStatment
     * closes it once the thread's counter reaches zero.
     */
    private ThreadLocal<PreparedStatement>          pstmLocal          = new ThreadLocal<>();

    /**
     * Number of open uses the thread holds on its PreparedStatement; getPreparedStatement(true)
     * raises it and closePreparedStatment lowers it, so each raise must be paired with exactly one
     * release.
     */
    private ThreadLocal<Integer>                    pstmCount          = new ThreadLocal<>();

    /**
     * The thread's plain Statement for string batches, created lazily by getStatement.
     */
    private ThreadLocal<Statement>                  stamLocal          = new ThreadLocal<>();

    /**
     * Usage counter for stamLocal, with the same pairing rule as pstmCount.
     */
    private ThreadLocal<Integer>                    stamCount          = new ThreadLocal<>();

    /**
     * Finds :name placeholders, with the name in group 2. \B before the colon requires a non-word
     * character or the start of the text before it, so a colon directly after a letter or digit is
     * not taken as a placeholder.
     */
    private final Pattern                           namedPattern       = Pattern
                                                                           .compile("(\\B:(\\w+)\\b)");

    public DataSource getDataSource() {
        return this.dataSource;
    }

    @Resource
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Creates this thread's name map lazily so callers never see null.
     */
    private Map<String, List<Integer>> getNamedParams() {
        Map<String, List<Integer>> map = nameLocal.get();
        if (map == null) {
            map = new ConcurrentHashMap<String, List<Integer>>();
            nameLocal.set(map);
        }
        return map;
    }

    /** 获取当前线程的prepareStatement，withCount为true时计数器加一 */
    private PreparedStatement getPreparedStatement(boolean withCount) throws SQLException {
        // Starting the counter at zero lets it be raised or lowered without a null check; it is
        // never reset here, so the count carries over between calls on the same thread.
        if (pstmCount.get() == null) {
            pstmCount.set(0);
        }
        if (withCount) {
            pstmCount.set(pstmCount.get() + 1);
            log.debug(String.format("获取后线程%s的prepared连接数为%d",
                    String.valueOf(Thread.currentThread().getId()), pstmCount.get()));
        }
        // Returns null when nothing has been prepared on this thread, and the counter is still
        // raised in that case; testPrepared relies on the null to detect a missing preparedSql
        // call.
        return pstmLocal.get();
    }

    /**
     * 每次使用后递减计数器，当计数器为0时关闭当前线程的prepareStatement
     * 
     * @throws SQLException
     * */
    private void closePreparedStatment() throws SQLException {
        // Must follow a matching getPreparedStatement(true). For example, two nested uses raise
        // the count to 2; the first release leaves 1 and keeps the statement open, and the second
        // reaches 0, closes it and clears the thread slot.
        pstmCount.set(pstmCount.get() - 1);
        Integer currCount = pstmCount.get();
        log.debug(String.format("释放后线程%s的prepared连接数为%d",
                String.valueOf(Thread.currentThread().getId()), currCount));
        if (currCount == 0) {
            pstmLocal.get().close();
            pstmLocal.remove();
            log.debug(String.format("释放后线程%s的prepared连接数为0,已将其连接关闭",
                    String.valueOf(Thread.currentThread().getId())));
        } else {
            log.info(String.format("释放后线程%s的prepared连接数为%d,仍然有人持有连接，暂不释放",
                    String.valueOf(Thread.currentThread().getId()), currCount));
        }

    }

    /** 将prepareStatement存在当前线程中 */
    private void setPreparedStatement(PreparedStatement pstm) {
        pstmLocal.set(pstm);
    }

    /**
     * 获取当前线程的Statement，不存在或其连接为空时重新创建，withCount为true时计数器加一
     * 
     * @throws SQLException
     * */
    private Statement getStatement(boolean withCount) throws SQLException {
        if (stamCount.get() == null) {
            stamCount.set(0);
        }
        // A Statement is created when none exists on this thread or its getConnection returns
        // null; the new one comes from the connection DataSourceUtils supplies for the current
        // context.
        if (stamLocal.get() == null || stamLocal.get().getConnection() == null) {
            setStatement(getConnection().createStatement());
        }
        if (withCount) {
            stamCount.set(stamCount.get() + 1);
            log.debug(String.format("获取后线程%s的stam连接数为%d",
                    String.valueOf(Thread.currentThread().getId()), stamCount.get()));
        }
        return stamLocal.get();
    }

    /** 将Statement存在当前线程中 */
    private void setStatement(Statement pstm) {
        stamLocal.set(pstm);
    }

    /**
     * 每次使用后递减计数器，当计数器为0时关闭当前线程的Statement
     * 
     * @throws SQLException
     * */
    private void closeStatment() throws SQLException {
        // Paired with getStatement(true). At zero the Statement is closed and removed, so the next
        // getStatement builds a fresh one.
        stamCount.set(stamCount.get() - 1);
        Integer currCount = stamCount.get();
        log.debug(String.format("释放后线程%s的stam连接数为%d",
                String.valueOf(Thread.currentThread().getId()), currCount));
        if (currCount == 0) {
            stamLocal.get().close();
            stamLocal.remove();
            log.debug(String.format("释放后线程%s的stam连接数为0,已将其连接关闭",
                    String.valueOf(Thread.currentThread().getId())));
        } else {
            log.info(String.format("释放后线程%s的stam连接数为%d,仍然有人持有连接，暂不释放",
                    String.valueOf(Thread.currentThread().getId()), currCount));
        }
    }

    private void addNamedParame(String key, int value) {
        // Each name keeps every position it appears at, in order, so a name used twice gets both
        // markers bound by one setPreValue call.
        List<Integer> values = getNamedParams().get(key);
        if (values == null) {
            values = new ArrayList<Integer>();
            getNamedParams().put(key, values);
        }
        values.add(value);
    }

    private String parseNamedParames(String _sql) throws SQLException {
        // When StringUtil.isNullEmpty reports the SQL null or empty, it is rejected before the
        // name map is cleared.
        if (StringUtil.isNullEmpty(_sql)) {
            throw new SQLException("要执行的SQL语句为空！");
        }
        // Placeholders are numbered from 1 in text order. For "id=:id and name=:name or pid=:id"
        // the map becomes id→[1,3] and name→[2], and the returned SQL is "id=? and name=? or
        // pid=?". replaceAll uses the same expression, so the ? positions line up with the
        // recorded indexes.
        Matcher m = namedPattern.matcher(_sql);
        getNamedParams().clear();
        int idx = 1;
        while (m.find()) {
            String s = m.group(2);
            addNamedParame(s, idx++);
        }
        return _sql.replaceAll("(\\B:(\\w+)\\b)", "?");
    }

    private List<Integer> getNamedIndex(String name) throws SQLException {
        List<Integer> list = getNamedParams().get(name);
        // An unknown name fails with SQLException rather than being ignored; setPreValues(Map)
        // checks the map first so that it can skip such names.
        if (list == null || list.isEmpty()) {
            throw new SQLException("不存在指定的别名参数：" + name);
        } else {
            return list;
        }
    }

    /**
     * 在语句对象中，批量处理时，加入单条语句。
     * 
     * @param _batchSQL
     *            批处理的单条SQL语句，这里有可能是单条Prepared的语句。
     * @throws SQLException
     */
    @Override
    public void addBatch(String _batchSQL) throws SQLException {
        // Batch entries collect on the thread's Statement without touching its counter; only
        // execBatch counts and releases it.
        getStatement(false).addBatch(_batchSQL);
    }

    /**
     * 在Statement中，清除当前已经准备好的批处理语句。
     * 
     * @throws SQLException
     */
    @Override
    public void clearBatch() throws SQLException {
        getStatement(false).clearBatch();
    }

    /**
     * 执行批处理过程。在批处理、最后执行时使用，目前支持Statement的处理。
     * 
     * @return 返回执行后影响的行数。
     * @throws SQLException
     */
    @Override
    public int[] execBatch() throws SQLException {
        int[] n = null;
        try {
            // The counter is raised here and released in finally. With no other holder, the
            // Statement is closed after the batch and a later addBatch starts on a new one.
            n = getStatement(true).executeBatch();
        } finally {
            closeStatment();
        }
        return n;
    }

    public void execBatch(String sql, List<Map<String, Object>> paramList)
            throws DACException, SQLException {
        // A null or empty list is an error, not a no-op.
        if (paramList == null || paramList.isEmpty()) {
            throw new DACException("批处理参数为空！");
        }
        // Each map re-prepares the SQL and runs executeUpdate, which releases the statement after
        // that row, so rows run one at a time rather than as a JDBC batch. Keys that are not
        // placeholders in the SQL are skipped by setPreValues(Map).
        for (Map<String, Object> stringObjectMap : paramList) {
            preparedSql(sql);
            setPreValues(stringObjectMap);
            executeUpdate();
        }
    }

    /**
     * 批量处理新增过程，对列表中的每个实体执行新增操作。
     * 
     * @param paramList
     *            实体所组合的列表，这里只处理了List，没有其他的列表类型。
     * @throws DACException
     *             如果参数为空。
     */
    @Override
    public void execBatchInsert(List<IBaseDBVO> paramList) throws DACException, SQLException,
            IllegalAccessException {
        // Type 0 makes exeBatchUpdate build each statement with SQLBuilder.buildInsertSQL.
        exeBatchUpdate(paramList, 0);
    }

    /**
     * 与insert方法类似，批量处理更新过程，对列表中的每个实体执行更新操作。
     * 
     * @param paramList
     *            实体所组合的列表，这里只处理了List，没有其他的列表类型。
     * @throws DACException
     *             如果参数为空。
     */
    @Override
    public void execBatchUpdate(List<IBaseDBVO> paramList) throws DACException, SQLException,
            IllegalAccessException {
        // Type 1 makes exeBatchUpdate use buildUpdateSQL with updateAll false and bind only
        // non-null fields.
        exeBatchUpdate(paramList, 1);
    }

    /**
     * 批处理的实体操作类型，目前有批量Insert和批量Update，这个实现主要是为批量Insert和批量Update共用。
     * 
     * @param paramList
     *            实体所组合的列表，这里只处理了List，没有其他的列表类型。
     * @param type
     *            批量处理的类型，新增为0，更新为1。
     * @throws DACException
     *             如果参数为空或类型错误。
     */
    private void exeBatchUpdate(List<IBaseDBVO> paramList, int type) throws DACException,
            SQLException, IllegalAccessException {
        if (paramList == null || paramList.isEmpty()) {
            throw new DACException("批处理参数为空！");
        }
        try {
            // Taking one count before the loop keeps the counter above zero across the whole list;
            // the return value is ignored and may be null at this point. Each preparedSql still
            // closes the previous entity's statement and opens a new one.
            getPreparedStatement(true);
            for (IBaseDBVO po : paramList) {
                switch (type) {
                    case 0:
                        preparedSql(SQLBuilder.buildInsertSQL(po));
                        break;
                    case 1:
                        preparedSql(SQLBuilder.buildUpdateSQL(po, false));
                        break;
                    default:
                        throw new DACException("批处理类型" + type + "错误");
                }
                // Inserts bind every field including nulls, while updates skip null fields.
                setPreValues(po, type == 1);
                // Runs the statement directly rather than through executeUpdate, so the counter is
                // not released per entity. The finally block releases the single count taken above
                // and closes the last statement.
                getPreparedStatement(false).executeUpdate();
            }
        } finally {
            closePreparedStatment();
        }
    }

    public void setPreValues(Object vo, boolean igronNull) throws IllegalAccessException,
            SQLException {
        // A Map is bound by entry key, and any other object by the fields ClassUtil.getField
        // returns, using each field's name as the parameter name. Unlike setPreValues(Map), a name
        // absent from the prepared SQL makes getNamedIndex throw. With igronNull true, null values
        // are left unbound.
        if (vo instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) vo).entrySet()) {
                if (igronNull && entry.getValue() == null) {
                    continue;
                }
                setPreValue(entry.getKey(), entry.getValue());
            }
        } else {
            Field[] fields = ClassUtil.getField(vo.getClass(), true);
            for (Field field : fields) {
                Object value = field.get(vo);
                if (igronNull && value == null) {
                    continue;
                }
                setPreValue(field.getName(), value);
            }
        }
    }

    /**
     * 获取jdbc的ResultSet对象
     * 
     * @param _sql
     *            SQL的Select语句， 不支持Update或其他带Prepared的SQL语句。
     * @return java.sql.ResultSet对象
     * @throws SQLException
     */
    public ResultSet getResultSet(String _sql) throws SQLException {
        testConnection();
        // Runs plain SQL through DAC on the current connection; no thread-held statement or
        // counter is involved.
        return DAC.getResultSet(getConnection(), _sql);
    }

    /**
     * 此方法可通过Prepare后的语句，直接进行操作。
     * 
     * @return java.sql.ResultSet对象
     * @throws SQLException
     */
    public ResultSet getResultSet() throws SQLException {
        testConnection();
        testPrepared();
        // Executes the statement prepared on this thread and returns its ResultSet still open; the
        // counter is raised here and not released.
        return getPreparedStatement(true).executeQuery();
    }

    /**
     * 创建一个JavaBean的列表，方法内不去创建对象，对创建对象的生存，放在调用者手里。 选择列表从0开始。 通过SELECT
     * 字段名来设置资料存放的内容。
     * 
     * @param <T>
     * @param _sql
     *            查询的列表SQL语句，这里支持连接查询来填充JAVA资料。
     * @param _cls
     *            java.lang.Class类型
     * @return 返回List 对象，根据不同的类型返回对象不同
     * @throws SQLException
     */
    @Override
	public <T> List<T> getList(String _sql, Class<T> _cls) throws SQLException {
        testConnection();
        try {
            // Any exception from DAC is logged and rethrown as an SQLException carrying only its
            // message.
            return DAC.getList(getConnection(), _sql, _cls);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * 返回一个单行多列的资料列表。
     * 
     * @param <T>
     * @param _sql
     *            查询的SQL语句，这里查询的资料填充为JAVA对象。 通过SELECT
     *            字段名来设置资料存放的内容。
     * @param _cls
     *            java.lang.Class 对象的资料类型
     * @return 填充后的对象
     * @throws SQLException
     */
    @Override
    public <T> T executeQuery(String _sql, Class<T> _cls) throws SQLException {
        testConnection();
        try {
            return DAC.executeQuery(getConnection(), _sql, _cls);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * 执行一条查询SQL语句，并将结果保存在Map对象当中去。
     * 
     * @param _sql
     * @return 返回Map对象，无此行时为空对象。
     * @throws SQLException
     */
    @Override
    public Map executeQuery(String _sql) throws SQLException {
        testConnection();
        // Passes the SQL straight to DAC; unlike the typed overload, no exception wrapping is
        // added.
        return DAC.executeQuery(getConnection(), _sql);
    }

    /**
     * 执行一条SQL语句，通常为更新或其它没有返回值和结果的表达式。
     * 
     * @param _sql
     *            SQL语句，包括update，这里不支持其他带Prepared的SQL语句。
     * @throws SQLException
     */
    @Override
    public void executeSql(String _sql) throws SQLException {
        testConnection();
        DAC.executeSql(getConnection(), _sql);
    }

    /**
     * 预处理一个SQL语句，这里支持Select与Update语句，这个Prepared语句支持命名参数方式的值分配。 在执行此条语句之前，可以通过
     * {@link #setPreValue(int, Object)} 或
     * {@link #setPreValue(int, java.util.Date)} 等方式进行设置指定的索引值。
     * 
     * @param _sql
     * @throws SQLException
     */
    @Override
    public void preparedSql(String _sql) throws SQLException {
        testConnection();
        log.debug("prepared的查询语句是：" + _sql);
        // Parsing runs first, so blank SQL fails before the existing statement is closed; after
        // this call the name map describes the new SQL.
        String sql = parseNamedParames(_sql);
        // Any statement already held on this thread is closed and dropped without checking the
        // counter, so preparing new SQL ends the previous statement even while its count is above
        // zero.
        if (pstmLocal.get() != null) {
            pstmLocal.get().close();
            pstmLocal.remove();
        }
        // The first six characters of the original text, compared case-insensitively with select,
        // decide the statement kind. A query gets a forward-only, read-only statement; anything
        // else, including SQL with leading whitespace, gets a default one. The SQL needs at least
        // six characters for substring to succeed.
        if ("select".equals(_sql.substring(0, 6).toLowerCase())) {
            setPreparedStatement(getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY));
        } else {
            setPreparedStatement(getConnection().prepareStatement(sql));
        }
    }

    /**
     * 执行一条查询SQL操作，并且将结果给予JAVA对象。 依照SQL语句的顺序来确定对象值。
     * 
     * @param <T>
     * @param _cls
     *            对象的JavaBean类型
     * @return 对象的JavaBean实例
     * @throws SQLException
     */
    @Override
    public <T> T executeQuery(Class<T> _cls) throws SQLException {
        testConnection();
        testPrepared();
        ResultSet rs = null;
        T t = null;
        try {
            rs = getPreparedStatement(true).executeQuery();
            try {
                // Builds a single object from the result with DAC.getObjFromResult; any failure is
                // rethrown as an SQLException with its message.
                t = DAC.getObjFromResult(rs, _cls);
            } catch (Exception e) {
                log.error(e.getMessage());
                throw new SQLException(e.getMessage());
            }
        } finally {
            // The result set is closed before the statement is released.
            DAC.close(null, null, rs);
            closePreparedStatment();
        }
        return t;
    }

    /**
     * 执行一条更新操作的SQL语句，此方法支持Prepared方法。
     * 
     * @return 更改的数字行数
     * @throws SQLException
     */
    @Override
    public int executeUpdate() throws SQLException {
        testConnection();
        testPrepared();
        try {
            // The count taken here is released in finally. With no outer holder, the statement is
            // closed after this one update and must be prepared again for the next.
            return getPreparedStatement(true).executeUpdate();
        } finally {
            closePreparedStatment();
        }
    }

    /**
     * 与{@link #executeUpdate()}一样，此方法为拼写错误的兼容函数。
     */
    @Override
    public int executUpdate() throws SQLException {
        return executeUpdate();
    }

    /**
     * 执行一条SQL查询，返回Map对象的结果。
     * 
     * @return 返回
     * @throws SQLException
     */
    @Override
    public Map executeQuery() throws SQLException {
        testConnection();
        testPrepared();
        ResultSet rs = null;
        Map map;
        try {
            rs = getPreparedStatement(true).executeQuery();
            // Converts the result into a map with DAC.getMapFromResult; the result set and the
            // statement count are released in finally.
            map = DAC.getMapFromResult(rs);
        } finally {
            DAC.close(null, null, rs);
            closePreparedStatment();
        }
        return map;
    }

    @Override
    public <T> List<T> getList(Class<T> _cls) throws SQLException {
        testConnection();
        testPrepared();
        ResultSet rs = null;
        List<T> list;
        try {
            try {
                rs = getPreparedStatement(true).executeQuery();
                list = DAC.getListFromResult(rs, _cls);
            } catch (Exception e) {
                // Unlike the other wrappers, this one logs the stack trace along with the message
                // before rethrowing.
                log.error(e.getMessage(), e);
                throw new SQLException(e.getMessage());
            }
        } finally {
            DAC.close(null, null, rs);
            closePreparedStatment();
        }
        return list;
    }

    @Override
    public List getList() throws SQLException {
        testConnection();
        testPrepared();
        ResultSet rs = null;
        List list;
        try {
            rs = getPreparedStatement(true).executeQuery();
            // Each row becomes a map through DAC.getMapListFromResult.
            list = DAC.getMapListFromResult(rs);
        } finally {
            DAC.close(null, null, rs);
            closePreparedStatment();
        }
        return list;
    }

    private void testPrepared() throws SQLException {
        // Only checks that preparedSql has run on this thread; the counter is not changed.
        if (getPreparedStatement(false) == null) {
            throw new SQLException("预处理语句还未准备好");
        }
    }

    private void testConnection() throws SQLException {
        // Fails fast when the data source supplies no connection or a closed one.
        if (getConnection() == null || getConnection().isClosed()) {
            throw new SQLException("连接未初始化或已关闭");
        }
    }

    @Override
    public void setPreValue(int _index, Object _value) throws SQLException {
        testPrepared();
        // Null binds as a VARCHAR null. Strings longer than 500 characters are sent as a character
        // stream of their length, so a 501-character value goes by stream and a 500-character one
        // by setObject.
        if (_value == null) {
            getPreparedStatement(false).setNull(_index, Types.VARCHAR);
        } else if (_value instanceof String) {
            String value = (String) _value;
            if (500 < value.length()) {
                Reader reader = new StringReader(value);
                getPreparedStatement(false).setCharacterStream(_index, reader, value.length());
            } else {
                getPreparedStatement(false).setObject(_index, _value);
            }
        } else {
            getPreparedStatement(false).setObject(_index, _value);
        }
    }

    @Override
    public SupportDAC setPreValue(String name, Object value) throws SQLException {
        // For each position of the name, the value is routed by its ClassTypeUtil code to a typed
        // overload. Integer, Long, Double and BigDecimal bind as NUMERIC; java.sql.Date, Timestamp
        // and java.util.Date all end up in the Date overload and bind as a Timestamp. Float,
        // Boolean and other codes fall through to the untyped Object path. A null value binds a
        // VARCHAR null at each position.
        List<Integer> list = getNamedIndex(name);
        for (Integer e : list) {
            if (value != null) {
                // 按ClassTypeUtil.getTypeByClass返回的类型编码分派
                switch (ClassTypeUtil.getTypeByClass(value.getClass())) {
                    case 0:
                        setPreValue(e, (Integer) value);
                        break;
                    case 1:
                        setPreValue(e, (Float) value);
                        break;
                    case 2:
                        setPreValue(e, (Double) value);
                        break;
                    case 3:
                        setPreValue(e, (BigDecimal) value);
                        break;
                    case 4:
                        setPreValue(e, (Boolean) value);
                        break;
                    case 6:
                        // Copying into a java.util.Date sends the value through the Date overload,
                        // which binds it with setTimestamp.
                        setPreValue(e, new Date(((java.sql.Date) value).getTime()));
                        break;
                    case 7:
                        setPreValue(e, new Date(((Timestamp) value).getTime()));
                        break;
                    case 9:
                        setPreValue(e, (Long) value);
                        break;
                    case 10:
                        setPreValue(e, (java.util.Date) value);
                        break;
                    default:
                        setPreValue(e, value);

                }
            } else {
                setPreNullValue(e);
            }
        }
        return this;
    }

    @Override
    public void setPreValue(int _index, Object _value, int _type) throws SQLException {
        testPrepared();
        // Null binds as a null of the given SQL type. Strings over 500 characters still go by
        // character stream and ignore _type; anything else uses setObject with _type.
        if (_value == null) {
            getPreparedStatement(false).setNull(_index, _type);
        } else if (_value instanceof String && 500 < _value.toString().length()) {
            Reader reader = new StringReader(_value.toString());
            getPreparedStatement(false).setCharacterStream(_index, reader, _value.toString().length());
        } else {
            getPreparedStatement(false).setObject(_index, _value, _type);
        }
    }

    @Override
    public SupportDAC setPreValue(String name, Object value, int type) throws SQLException {
        // Applies the same value and SQL type to every position of the name.
        List<Integer> list = getNamedIndex(name);
        for (Integer e : list) {
            setPreValue(e, value, type);
        }
        return this;
    }

    @Override
    public SupportDAC setPreValue(int _index, Date _value) throws SQLException {
        testPrepared();
        if (_value == null) {
            // A null binds as a DATE null, while a non-null java.util.Date is always sent as a
            // Timestamp so its time of day is kept.
            getPreparedStatement(false).setNull(_index, java.sql.Types.DATE);
        } else {
            getPreparedStatement(false).setTimestamp(_index, new java.sql.Timestamp(_value.getTime()));
        }
        return this;
    }

    @Override
    public SupportDAC setPreValue(String name, Date value) throws SQLException {
        List<Integer> list = getNamedIndex(name);
        for (Integer e : list) {
            setPreValue(e, value);
        }
        return this;
    }

    @Override
    public SupportDAC setPreValue(int _index, Integer _value) throws SQLException {
        // Integer, Long, Double and BigDecimal values all go through the typed Object overload
        // with Types.NUMERIC.
        setPreValue(_index, _value, Types.NUMERIC);
        return this;
    }

    @Override
    public SupportDAC setPreValue(String name, Integer value) throws SQLException {
        List<Integer> list = getNamedIndex(name);
        for (Integer e : list) {
            setPreValue(e, value);
        }
        return this;
    }

    @Override
    public SupportDAC setPreValue(int _index, Long _value) throws SQLException {
        setPreValue(_index, _value, Types.NUMERIC);
        return this;
    }

    @Override
    public SupportDAC setPreValue(String name, Long value) throws SQLException {
        List<Integer> list = getNamedIndex(name);
        for (Integer e : list) {
            setPreValue(e, value);
        }
        return this;
    }

    @Override
    public SupportDAC setPreValue(int _index, Double _value) throws SQLException {
        setPreValue(_index, _value, Types.NUMERIC);
        return this;
    }

    @Override
    public SupportDAC setPreValue(String name, Double value) throws SQLException {
        List<Integer> list = getNamedIndex(name);
        for (Integer e : list) {
            setPreValue(e, value);
        }
        return this;
    }

    @Override
    public SupportDAC setPreValue(int _index, BigDecimal _value) throws SQLException {
        setPreValue(_index, _value, Types.NUMERIC);
        return this;
    }

    @Override
    public SupportDAC setPreValue(String name, BigDecimal value) throws SQLException {
        List<Integer> list = getNamedIndex(name);
        for (Integer e : list) {
            setPreValue(e, value);
        }
        return this;
    }

    @Override
    public SupportDAC setPreValue(int _index, String _value) throws SQLException {
        // Strings bind as VARCHAR, subject to the 500-character stream rule of the typed overload.
        setPreValue(_index, _value, Types.VARCHAR);
        return this;
    }

    @Override
    public SupportDAC setPreValue(String name, String value) throws SQLException {
        List<Integer> list = getNamedIndex(name);
        for (Integer e : list) {
            setPreValue(e, value);
        }
        return this;
    }

    @Override
    public SupportDAC setPreNullValue(int _index) throws SQLException {
        testPrepared();
        getPreparedStatement(false).setNull(_index, java.sql.Types.VARCHAR);
        return this;
    }

    @Override
    public SupportDAC setPreNullValue(String name) throws SQLException {
        // Each position of the name receives a VARCHAR null.
        List<Integer> list = getNamedIndex(name);
        testPrepared();
        for (Integer e : list) {
            getPreparedStatement(false).setNull(e, java.sql.Types.VARCHAR);
        }
        return this;
    }

    @Override
    public void setPreValues(Map<String, Object> params) throws SQLException {
        // Nothing is bound when AssertUtil.isEmpty treats the map as empty. Otherwise, entries
        // whose key is not a placeholder in the prepared SQL are skipped, so the map may carry
        // extra keys.
        if (!(AssertUtil.isEmpty(params))) {
            testPrepared();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (getNamedParams().containsKey(entry.getKey()))
                setPreValue(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public String[] getArray() throws SQLException {
        String[] ss = null;
        testConnection();
        testPrepared();
        ResultSet rs = null;
        List<String> list;
        try {
            rs = getPreparedStatement(true).executeQuery();
            list = new ArrayList<String>();
            // Collects the first column of every row as text, keeping SQL NULL as a null element.
            while (rs.next()) {
                Object first = rs.getObject(1);
                list.add(first == null ? null : first.toString());
            }
        } finally {
            DAC.close(null, null, rs);
            closePreparedStatment();
        }
        // An empty result yields null, not an empty array.
        return list.size() > 0 ? list.toArray(new String[list.size()]) : ss;
    }

    /**
     * 执行标量的方式， 通常使用于返回COUNT或具体的某一个字段值，配合{@link #preparedSql(String)}
     * 的使用。
     * 
     * @param <T>
     * @param type
     *            java.lang.Class的数据类型
     * @return 强制转换成java的数据类型
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T executeScalar(Class<T> type) throws SQLException {
        testPrepared();
        // Limits the query to one row, and only the first column of that row is read; unlike the
        // other executors, no connection check runs first.
        getPreparedStatement(false).setMaxRows(1);
        ResultSet rs = null;
        Timestamp ts;
        try {
            rs = getPreparedStatement(true).executeQuery();
            if (rs != null && rs.next()) {
                String s;
                int colType = rs.getMetaData().getColumnType(1);
                // 按ClassTypeUtil.getTypeByClass返回的类型编码分派
                switch (ClassTypeUtil.getTypeByClass(type)) {
                    case 0:
                        // getInt returns 0 for SQL NULL, so an Integer scalar is never null once a
                        // row exists; executeCount relies on null meaning that no row came back.
                        return (T) Integer.valueOf(rs.getInt(1));
                    case 1:
                        return (T) Float.valueOf(rs.getFloat(1));
                    case 2:
                        return (T) Double.valueOf(rs.getDouble(1));
                    case 10:
                        // A null timestamp gives null; otherwise its time is copied into a
                        // java.util.Date.
                        ts = rs.getTimestamp(1);
                        if (ts == null) {
                            return null;
                        }
                        return (T) new Date(ts.getTime());
                    case 5:
                        // For code 5, a CLOB column is read through QuickDAC.readClob and any
                        // other column through getString.
                        switch (colType) {
                            case Types.CLOB:
                                try {
                                    s = QuickDAC.readClob(rs.getCharacterStream(1));
                                    break;
                                } catch (IOException e) {
                                    throw new SQLException("从CLOB转换成String的时候，发生异常。");
                                }
                            default:
                                return (T) rs.getString(1);
                        }
                        return (T) s;
                    case 4:
                        return (T) Boolean.valueOf(rs.getBoolean(1));
                    case 3:
                        return (T) rs.getBigDecimal(1);
                    case 6:
                        return (T) rs.getDate(1);
                    case 7:
                        return (T) rs.getTimestamp(1);
                    case 9:
                        return (T) Long.valueOf(rs.getLong(1));
                    case 16:
                        // For code 16, the column is copied with QuickDAC.copyStream, from the
                        // binary stream for BLOB, BINARY and LONGVARBINARY and from the ASCII
                        // stream otherwise.
                        switch (colType) {
                            case Types.BLOB:
                            case Types.BINARY:
                            case Types.LONGVARBINARY:
                                return (T) QuickDAC.copyStream(rs.getBinaryStream(1));

                            case Types.CLOB:
                                return (T) QuickDAC.copyStream(rs.getAsciiStream(1));
                            default:
                                return (T) QuickDAC.copyStream(rs.getAsciiStream(1));
                        }
                    default:
                        return (T) rs.getString(1);
                }
            } else {
                // A query that returns no row gives null.
                return null;
            }
        } finally {
            // Here the statement is released before the result set is closed, the reverse of the
            // order in the other query methods.
            closePreparedStatment();
            DAC.close(null, null, rs);
        }
    }

    @Override
    public int executeCount(String _sql) throws SQLException {
        // Runs the given SQL through DAC on the current connection, independent of any prepared
        // statement.
        return DAC.executeCount(getConnection(), _sql);
    }

    @Override
    public int executeCount() throws SQLException {
        // executeScalar returns null only when no row came back, and that case becomes 0.
        Integer count = executeScalar(Integer.class);
        return count == null ? 0 : count;
    }

    /**
     * @return java.sql.Connection
     */
    public Connection getConnection() {
        // Spring's DataSourceUtils returns the connection bound to the current transaction when
        // there is one, and otherwise one from the data source.
        return DataSourceUtils.getConnection(getDataSource());
    }

    @Override
    public Long getNextSequence(String sequenceTable) throws SQLException {
        // Builds a sequence query against dual. The leading Select makes preparedSql create a
        // read-only statement, and the value is read from the result map under the key CT.
        preparedSql("Select " + sequenceTable + ".nextval as ct from dual");
        return Long.valueOf(executeQuery().get("CT").toString());
    }

    /**
     * Insert一个SQL对象，请注意，这个对象必须为一个真实并且定义了表结构的表(或视图)。 此方法只支持单表的更新。
     * 
     * @param _dbvo
     *            接口IBaseDBVO提供对象值，以显示它的可访问状态。
     * @throws SQLException
     */
    @Override
    public <T extends IBaseDBVO> void insertData(T _dbvo) throws SQLException {
        // Passing updateAll true binds every non-serial field, nulls included.
        String sql = SQLBuilder.buildInsertSQL(_dbvo);
        executeUpdate(_dbvo, sql, true);
    }

    /**
     * 按主键删除一个SQL对象，请注意，这个对象必须为一个真实并且定义了表结构的表(或视图)。 此方法只支持单表的更新。
     * 
     * @param _dbvo
     *            接口IBaseDBVO提供对象值，以显示它的可访问状态。
     * @throws Exception
     */
    @Override
    public <T extends IBaseDBVO> void deleteData(T _dbvo) throws Exception {
        String sql = SQLBuilder.buildDeleteSQL(_dbvo);
        preparedSql(sql);
        // The primary key is bound under its column name, so the delete SQL must carry that name
        // as its placeholder or getNamedIndex throws.
        setPreValue(_dbvo._getPKColumnName(), _dbvo._getPKValue());
        executeUpdate();
    }

    @Override
    public <T extends IBaseDBVO> void deleteByField(T po, String fieldName, Object fieldValue) throws Exception {
        String sql = SQLBuilder.buildDeleteSQL(po, fieldName);
        preparedSql(sql);
        // fieldName serves both to build the delete SQL and as the placeholder name for the bound
        // value.
        setPreValue(fieldName, fieldValue);
        executeUpdate();
    }

    /**
     * 更新一个SQL对象，请注意，这个对象必须为一个真实并且定义了表结构的表(或视图)。
     * 
     * @param _dbvo
     *            接口IBaseDBVO提供对象值，以显示它的可访问状态。
     * @throws SQLException
     */
    @Override
    public <T extends IBaseDBVO> void updateData(T _dbvo, boolean updateAll) throws SQLException {
        String sql = SQLBuilder.buildUpdateSQL(_dbvo, updateAll);
        // updateAll controls both which columns SQLBuilder writes and whether null fields are
        // bound.
        executeUpdate(_dbvo, sql, updateAll);
    }

    /**
     * 获取数据库的类型。
     * 
     * @throws java.sql.SQLException
     * @return MYSQL、ORACLE或SQLSERVER
     */
    @Override
    public DBType getDbType() throws SQLException {
        // Resolved from connection metadata once per instance. The converted product name must
        // equal mysql or oracle exactly, or equal sqlserver or contain microsoft for SQL Server.
        // Any other product throws, and because nothing is cached on failure, later calls try
        // again.
        if (dbType == null) {
            testConnection();
            String typeName = StringUtil.CnvSmallChr(getConnection().getMetaData()
                    .getDatabaseProductName());
            if ("mysql".equals(typeName)) {
                dbType = DBType.MYSQL;
            } else if ("oracle".equals(typeName)) {
                dbType = DBType.ORACLE;
            } else if ("sqlserver".equals(typeName) || typeName.contains("microsoft")) {
                dbType = DBType.SQLSERVER;
            } else {
                throw new SQLException("不被支持的数据库产品名" + typeName);
            }
        }
        return dbType;
    }

    @Override
    public <T extends IBaseDBVO> int executeUpdate(T _dbvo, String _sql, boolean updateAll)
            throws SQLException {
        preparedSql(_sql);
        try {
            Field[] columns;
            // When ClassTypeUtil.getAutoReplaceBean finds nothing for the superclass name, the
            // fields come from ClassUtil.getFields; otherwise they come from
            // ClassUtil.getField(class, true).
            if (ClassTypeUtil.getAutoReplaceBean(_dbvo.getClass().getSuperclass().getName()) == null) {
                columns = ClassUtil.getFields(_dbvo.getClass());
            } else {
                columns = ClassUtil.getField(_dbvo.getClass(), true);
            }
            for (Field column : columns) {
                // Fields that SQLBuilder.isSerialField accepts are never bound here.
                if (SQLBuilder.isSerialField(column.getName()))
                    continue;
                Object value = column.get(_dbvo);
                // A null field is bound as null only when updateAll is true. Every bound field
                // name must be a placeholder in _sql, or getNamedIndex throws and the catch
                // rethrows it as SQLException.
                if (value != null || updateAll) {
                    setPreValue(column.getName(), value);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new SQLException(e.getMessage());
        }
        // Runs outside the try, so JDBC errors raised during execution are not rewrapped.
        return executeUpdate();
    }

    @Override
    public <T> List<T> executeQuery(T _dbvo, String _sql, Class<T> _cls) throws Exception {
        // Values are read from the fields named like the placeholders, then searchByField drops
        // conditions whose value is null.
        Map<String, Object> searchMap = buildSearchMap(_dbvo, _sql);
        return searchByField(_cls, _sql, searchMap);
    }

    private <T> Map<String, Object> buildSearchMap(T _dbvo, String _sql) throws Exception {
        Map<String, Object> searchMap = new HashMap<String, Object>();
        Matcher m = namedPattern.matcher(_sql);
        while (m.find()) {
            String key = m.group(2);
            // Each :name in the SQL is read from the field ClassUtil.getField finds for that name
            // on _dbvo's class; a repeated name simply overwrites the same key.
            searchMap.put(key, ClassUtil.getField(_dbvo.getClass(), key).get(_dbvo));
        }
        return searchMap;
    }

    /**
     * 根据字段来进行更新，条件中不在参数列表内的字段会被去掉。
     * 
     * @param sql
     *            要执行的更新SQL语句。
     * @param searchMap
     *            参数字段列表的MAP。
     * @param updateAll
     *            为FALSE时，参数列表中值为NULL的字段条件会被去掉。
     * @throws java.sql.SQLException
     */
	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public void updateByField(String sql, Map searchMap, boolean updateAll) throws SQLException {
        // updateAll is inverted into ignoreNullValue, so with updateAll false, conditions whose
        // map value is null are removed before preparing. Array values need no clearArrayParam
        // here, because their original name is no longer a placeholder and setPreValues(Map) skips
        // it.
        String updateSQL = buildSqlByField(sql, searchMap, !updateAll);
        preparedSql(updateSQL);
        setPreValues(searchMap);
        executeUpdate();
    }


    @SuppressWarnings("unchecked")
	@Override
    public void updateByField(IBaseDBVO po, String[] strings, boolean updateAll) throws SQLException,
            InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // SQLBuilder builds the statement from the listed fields, and BeanHelper.bean2Map copies
        // the bean into a map with the same updateAll flag; keys that are not placeholders are
        // skipped when binding.
        String updateSQL = SQLBuilder.buildUpdateSQLByField(po, strings, updateAll);
        preparedSql(updateSQL);
        Map<String, Object> searchMap = new HashMap<String, Object>();
        BeanHelper.bean2Map(po, searchMap, updateAll);
        setPreValues(searchMap);
        executeUpdate();
    }

    /**
     * 查找支持的列表
     * 
     * @param clz
     *            IBaseDBVO的实现类
     * @param fieldList
     *            字段列表
     * @param valueList
     *            值
     * @return List集合， IBaseDBVO的实现类
     * @throws Exception
     */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseDBVO> List<T> searchByField(Class<T> clz, String[] fieldList, Object[] valueList, String appendSQL)
			throws Exception {
		// A fresh instance of clz is created only to feed SQLBuilder, so clz needs an accessible
		// no-argument constructor.
		String runSQL = SQLBuilder.getSearchSql(clz.newInstance(), fieldList, valueList);
		// appendSQL, such as an ordering clause, is added after a single space.
		if (!AssertUtil.isEmpty(appendSQL))
			runSQL += " " + appendSQL;
		preparedSql(runSQL);
		// Only non-null values are bound, each under the field name at the same index.
		setPreValues(fieldList, valueList);
		return getList(clz);
	}

    @Override
    public <T extends IBaseDBVO> Pager pageSearchByField(Class<T> clz, Map<String, Object> searchMap, String appendSQL, Pager pager)
            throws Exception, BaseException {
		// A null map means no conditions; otherwise its keys and values are passed on as two
		// parallel arrays.
		if (searchMap == null)
			return pageSearchByField(clz, new String[0], new Object[0], appendSQL, pager);
		else
			return pageSearchByField(clz, searchMap.keySet().toArray(new String[searchMap.size()]), searchMap.values().toArray(), appendSQL, pager);
    }

    /**
     * 查找提供分页的支持
     * 
     * @param clz
     *            IBaseDBVO的实现类
     * @param fields
     *            字段列表
     * @param values
     *            值列表
     * @param appendSQL
     *            SQL尾部追加
     * @param pager
     *            分页对象
     * @return 返回分页对象
     * @throws Exception
     * @throws BaseException
     */
	@Override
	public <T extends IBaseDBVO> Pager pageSearchByField(Class<T> clz, String[] fields, Object[] values, String appendSQL, Pager pager)
			throws Exception, BaseException {
		// 查询SQL
		String runSQL = SQLBuilder.getSearchSql(clz.newInstance(), fields, values);
		// 统计SQL
		String countSQL = SQLBuilder.getCountSql(clz.newInstance(), fields, values);
		// PageQuery receives the pager and this object. The data SQL and the count SQL get the
		// same appendSQL and, through setPreValueBoth, the same non-null values.
		PageQuery pageQuery = new PageQuery(pager, this);
		if (!AssertUtil.isEmpty(appendSQL)) {
			runSQL += " " + appendSQL;
		}
		if (!AssertUtil.isEmpty(appendSQL)) {
			countSQL += " " + appendSQL;
		}
		// 执行查询
		pageQuery.setDataSQL(runSQL);
		pageQuery.setCountSQL(countSQL);

		// values must have at least as many entries as fields, and null values are not bound.
		for (int i = 0; i < fields.length; i++) {
			if (values[i] != null) {
				pageQuery.setPreValueBoth(fields[i], values[i]);
			}
		}
		return pageQuery.getPageData(clz);
	}

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> searchByField(Class<T> clz, String sql, Map<String, Object> paramMap) throws Exception, SQLException {
        // Defaults ignoreNullValue to true, so null-valued conditions are pruned.
        return searchByField(clz, sql, paramMap, true);
    }

    @Override
    public <T> List<T> searchByField(Class<T> clz, String sql, Map<String, Object> paramMap, boolean ignoreNullValue)
            throws Exception, SQLException {
        // The order matters: buildSqlByField prunes conditions and adds expanded keys such as ids0
        // and ids1 to paramMap, clearArrayParam then drops the original array entries, and only
        // then are values bound. The caller's map is changed by these steps.
        String querySQL = buildSqlByField(sql, paramMap, ignoreNullValue);
        preparedSql(querySQL);
        clearArrayParam(paramMap);
        setPreValues(paramMap);
        return getList(clz);
    }

    @Override
    public <T> Pager pageSearchByField(Class<T> clz, String countSql, String dataSql, Map<String, Object> paramMap,
                                   Pager pager) throws Exception, BaseException {
        return pageSearchByField(clz, countSql, dataSql, paramMap, pager, true);
    }

    @Override
    public <T> Pager pageSearchByField(Class<T> clz, String countSql, String dataSql, Map<String, Object> paramMap,
                                   Pager pager, boolean ignoreNullValue) throws Exception,
            BaseException {
        // A null map is replaced so that every condition is pruned and the loop below has
        // something to iterate.
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        String runSQL = buildSqlByField(dataSql, paramMap, ignoreNullValue);
        // Both SQLs are built from the same map, and expanding an array value puts the same
        // indexed keys into it both times.
        String countSQL = buildSqlByField(countSql, paramMap, ignoreNullValue);
        clearArrayParam(paramMap);
        // 执行查询
        PageQuery pageQuery = new PageQuery(pager, this);
        pageQuery.setDataSQL(runSQL);
        pageQuery.setCountSQL(countSQL);
        // Every remaining entry is passed to PageQuery for both statements, including keys whose
        // condition was removed.
        for (Map.Entry entry : paramMap.entrySet()) {
            pageQuery.setPreValueBoth(entry.getKey().toString(), entry.getValue());
        }
        return pageQuery.getPageData(clz);
    }

    private void clearArrayParam(Map<String, Object> paramMap) {
        if (paramMap != null) {
            Iterator<Map.Entry<String, Object>> ri = paramMap.entrySet().iterator();
            while (ri.hasNext()) {
                Map.Entry<String, Object> key = ri.next();
                // Removes entries whose value is an object array, such as a String[] but not a
                // primitive array like int[], after buildSqlByField has copied their elements into
                // indexed keys.
                if (key.getValue() instanceof Object[])
                    ri.remove();
            }
        }
    }

    /**
	 * 如果where使用<br>
	 * and t.id=:xxx，其中的xxx在参数列表中不存在，则删除and t.id=:xxx条件<br>
	 * and t.id in (:xxx1)，其中的xxx在参数列表中不存在，则删除and t.id in(:xxx1)条件<br>
	 * and id in (:xxx)，其中的xxx在参数列表中存在，则将xxx替换成xxx1,xxx2&hellip;<br>
	 * and id between '2015-01-01' and :xxx，其中的xxx在参数列表中不存在，则删除and id between '2015-01-01' and
	 * :xxx条件<br>
	 * 如果真个where中的参数都不存在，则 where 变成where 1=1 <br>
	 * between(:startDate,:endDate) 条件，如果startDate，endDate都在参数列表中不存在，则不删除此段<br>
	 * 
	 * 
	 * @param sql
	 * @param paramMap
	 * @return 自动根据参数中的内容判断是否将sql变成最终sql
	 */
	public static String buildSqlByField(String sql, Map<String, Object> paramMap, boolean ignoreNullValue) {
		String s = sql.replaceAll("\\t", " ");

		// The matcher walks the original text while s receives the edits, so later matches are
		// still found after earlier ones were cut from s. For "select * from t where a = :a and b
		// = :b" with only b in the map, the first match " a = :a" becomes " 1=1 " and " and b =
		// :b" stays, giving "... where 1=1  and b = :b".
		Matcher matcher = whereParamPat.matcher(s);
		int i = 0;
		while (matcher.find()) {
			String fieldName ;
			// Group 5 is empty for the between form, whose parameter name comes from group 8.
			if(matcher.group(5) == null ){//between xx(,fieldName)
				fieldName  = matcher.group(8);
			}else{
				fieldName = matcher.group(5);
			}
			// A condition is removed when the map is null, lacks the name, or holds null for it
			// with ignoreNullValue set. The loop's first match becomes 1=1 when it has no
			// lowercase " and " or " or ", and any other removed match becomes a space. (?!\w)
			// stops the quoted text from matching inside a longer name.
			if (paramMap == null || !paramMap.containsKey(fieldName) || (ignoreNullValue && paramMap.get(fieldName) == null)) {
				s = s.replaceFirst(Pattern.quote(matcher.group()) + "(?!\\w)", Matcher.quoteReplacement(
						(i == 0 && !matcher.group().contains(" and ") && !matcher.group().contains(" or ")) ? " 1=1 "
								: " "));
			}

			StringBuilder newFileList = new StringBuilder();
			// An Object[] value is spread into indexed entries. For ids = {"x","y"}, ids0 and ids1
			// are added to paramMap and every ":ids" in s becomes ":ids0,:ids1", so in (:ids)
			// turns into in (:ids0,:ids1). An empty array leaves nothing in place of the
			// placeholder.
			if (paramMap != null && paramMap.containsKey(fieldName) && paramMap.get(fieldName) instanceof Object[]) {
				int m = 0;
				for (Object object : (Object[]) paramMap.get(fieldName)) {
					paramMap.put(fieldName + m, object);
					newFileList.append((m == 0 ? "" : ",")).append(":").append(fieldName).append(m);
					m++;
				}
				s = s.replace(":" + fieldName, newFileList);
			}
			i++;
		}
		// When a where is followed only by whitespace and the end of the SQL or a ')', its keyword
		// text is removed with String.replace.
		matcher = blankWhereParamPat.matcher(s);
		while (matcher.find()) {
			s = s.replace(matcher.group(1), "");
		}
		return s;
	}


	/**
	 * Runs buildSqlByField on a sample query, then clearArrayParam on the same map. The
	 * array-valued groupType has no placeholder in that SQL, so it is not expanded, and it is then
	 * removed from the map.
	 */
	public static void main(String[] args) throws Exception {
        System.out.println(String.format("%s%s#%s", "1", "2", "3"));
        SupportDAC sdac = new SupportDAC();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("roleName", "aa");
        paramMap.put("groupType", new String[]{"1234"});
        System.out
                .println(buildSqlByField(
                        "select * from fwt_special_date t where 1=1 AND MEMO like :keyWord AND to_char(CREATE_TIME,'yyyy-MM-dd') >=:startDate and to_char(CREATE_TIME,'yyyy-MM-dd') <=:endDate ORDER BY CREATE_TIME DESC",
                        paramMap, true));
        sdac.clearArrayParam(paramMap);
        System.out.println("ab");
	}

    /**
     * Binds each non-null value under the field name at the same index; valueList must be at least
     * as long as fieldList.
     */
    private void setPreValues(String[] fieldList, Object[] valueList) throws SQLException {
        for (int i = 0; i < fieldList.length; i++) {
            if (valueList[i] != null) {
                setPreValue(fieldList[i], valueList[i]);
            }
        }
    }

	@Override
	public long countByField(Class<? extends IBaseDBVO> clz, String[] fields, Object[] values) throws Exception{
		// A new instance of clz feeds SQLBuilder's count SQL. Only non-null values are bound, and
		// executeCount returns 0 when the query yields no row.
		String countSQL = SQLBuilder.getCountSql(clz.newInstance(), fields, values);
		preparedSql(countSQL);
		setPreValues(fields, values);
		return executeCount();
	}

}
