/*
 * Builds SQL text from IBaseDBVO objects by reflecting over their fields and superclass chain, and
 * wraps caller-supplied queries for paging and row counting. Column names come from
 * BeanHelper.getOracleFieldName and values are left as named parameters of the form ":fieldName",
 * so callers bind the VO's properties when running the statement. The search methods walk the
 * superclass chain in the same way in getClassLevel, getSearchTable and getSearchRetField, so
 * alias t0 is the passed object's own table and the highest IBaseDBVO ancestor gets the largest
 * alias; these three walks must stay in step. All methods are static and share only the two
 * compiled patterns.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.dictionary.vo.TbMethodDictPO;
import cn.com.do1.common.exception.IllegalParameterException;
import cn.com.do1.common.framebase.dqdp.IBaseDBVO;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.common.util.reflation.ClassUtil;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 根据VO类构造SQL语句的工具类.<br>
 * 建议在执行SQL过程中,采用Parameter方式执行SQL.
 */
public class SQLBuilder
{
    private static final Log log = LogFactory.getLog(SQLBuilder.class);

    // 用于构造统计总行数的SQL
    private static Pattern condPattern = Pattern.compile("select\\b*(.+?)\\b*from", Pattern.CASE_INSENSITIVE);

    /**
     * Matches a leading "select" in any letter case followed by at least one whitespace character;
     * the same expression is written inline in getSqlServerPagerSQL.
     */
    private static Pattern orderByPattern = Pattern.compile("^\\s*[sS][eE][lL][eE][cC][tT]\\s+");

    /**
     * 用于查询,组装的查询字段
     * @param _dbvo
     * @return
     */
    public static String getSearchRetField(IBaseDBVO _dbvo) throws Exception, IllegalAccessException,
        InstantiationException
    {
        StringBuilder sbFields = new StringBuilder();
        // Inheritance is assumed only when the superclass is not an auto-replace bean and a fresh
        // instance of it is an IBaseDBVO, so the superclass needs a public no-argument constructor
        // or newInstance throws.
        Class suprClz = _dbvo.getClass().getSuperclass();
        if (suprClz != null && ClassTypeUtil.getAutoReplaceBean(suprClz.getName()) == null
            && suprClz.newInstance() instanceof IBaseDBVO )
        {
            Field[] columns = ClassUtil.getField(_dbvo.getClass(), true);

            for (int i = 0; i < columns.length; i++)
            {
                // serialVersionUID and the primary key are left out here; the key is appended once
                // at the end, qualified with the top ancestor's alias so the column name is not
                // ambiguous across the joined tables.
                if (!isSerialField(columns[i].getName())
                    && !_dbvo._getPKColumnName().equals(columns[i].getName()))
                {
                    try
                    {
                        sbFields.append(BeanHelper.getOracleFieldName(columns[i]));
                    }
                    catch (Exception e)
                    {
                        throw new SQLException(e.getMessage());
                    }
                    sbFields.append(",");
                }
            }
            // With a two-level chain getClassLevel returns 2, so the key is emitted as "t1.<pk
            // column>", matching the alias getSearchTable gives the ancestor table.
            sbFields.append("t").append(getClassLevel(_dbvo) - 1).append(".")
                .append(BeanHelper.getOracleFieldName(_dbvo._getPKColumnName()));
        }
        else
        // 无继承
        {
            sbFields.append(" * ");
        }
        return sbFields.toString();
    }

    /**
     * Counts the classes in the IBaseDBVO chain, starting with the object's own class. For C
     * extends B extends A, where A's superclass is not an IBaseDBVO, the loop moves to B (1), then
     * to A (2), then stops (3), returning 3.
     */
    private static int getClassLevel(IBaseDBVO _dbvo) throws IllegalAccessException, InstantiationException
    {
        Class clz = _dbvo.getClass();
        // 遍历level层次
        int size = 0;
        do
        {
            Class temp = clz.getSuperclass();
            if (temp != null && ClassTypeUtil.getAutoReplaceBean(temp.getName()) == null)
            {
                if (temp.newInstance() instanceof IBaseDBVO )
                {
                    clz = temp;
                }
                else
                {
                    clz = null;
                }
            }
            else
            {
                clz = null;
            }
            size++ ;
        }
        while (clz != null);
        return size;
    }

    /**
     * 组装查询的表,各继承层次的表以left join连接
     * @param _dbvo
     * @return
     */
    public static String getSearchTable(IBaseDBVO _dbvo) throws Exception
    {
        StringBuilder sbFields = new StringBuilder();
        Class clz = _dbvo.getClass();
        String lastPKName = "";
        // tableList ends up holding the passed object first and then one new instance per
        // IBaseDBVO ancestor, nearest first, so index i matches alias ti.
        IBaseDBVO  obj = _dbvo;
        List<IBaseDBVO> tableList = new ArrayList<IBaseDBVO >();
        Object o = obj;

        do
        {
            IBaseDBVO dbvoObj = (IBaseDBVO ) o;
            Class temp = clz.getSuperclass();
            if (temp != null && ClassTypeUtil.getAutoReplaceBean(temp.getName()) == null)
            {
                // The instance is created before the type test, so a non-IBaseDBVO superclass is
                // still instantiated once before the loop stops.
                o = temp.newInstance();
                if (o instanceof IBaseDBVO )
                {
                    clz = temp;
                }
                else
                {
                    clz = null;
                }
            }
            else
            {
                clz = null;
            }
            tableList.add(dbvoObj);

        }
        while (clz != null);
        // Tables are emitted from the top ancestor down. For [child, parent] this yields "<parent
        // table> t1 left join <child table> t0 on t1.<parent pk>=t0.<child pk>", each level joined
        // to the one above it by their primary keys.
        for (int i = tableList.size() - 1; i > -1; i-- )
        {
            if (i < tableList.size() - 1)
            {
                sbFields.append(" left join ");
            }
            sbFields.append(tableList.get(i)._getTableName()).append(" t").append(i);
            if (i < tableList.size() - 1)
            {
                sbFields.append(" on t").append(i + 1).append(".")
                    .append(BeanHelper.getOracleFieldName(lastPKName)).append("=t").append(i).append(".")
                    .append(BeanHelper.getOracleFieldName(tableList.get(i)._getPKColumnName()));
            }
            // Holds the key of the table just emitted so the next, lower level can join against
            // it.
            lastPKName = tableList.get(i)._getPKColumnName();
        }
        return sbFields.toString();
    }

    /**
     * 按主键查询的Sql语句
     * @param _dbvo
     * @return
     */
    public static String getSearchPkSql(IBaseDBVO _dbvo) throws Exception
    {
        // The where clause compares the top ancestor's key column with the parameter named after
        // the primary key; without inheritance the level is 1 and the alias is t0.
        return "select " + getSearchRetField(_dbvo) + " from " + getSearchTable(_dbvo) + " where t"
            + (getClassLevel(_dbvo) - 1) + "." + BeanHelper.getOracleFieldName(_dbvo._getPKColumnName())
            + "=:" + _dbvo._getPKColumnName();
    }

    public static boolean isSerialField(String fieldName)
    {
        // The match ignores case, so any field spelled like serialVersionUID in another case is
        // also kept out of column lists.
        if ("serialVersionUID".equalsIgnoreCase(fieldName))
        {
            return true;
        }
        return false;
    }

    /**
     * 根据VO定义,构造一个加参数的INSERT语句<br>
     * 注意,本方法没有考虑到表空间的问题
     * <p>
     * <b>例:</b>
     * <pre>
     * PersonVO vo = new PersonVO();
     * String sql = SQLBuilder.buildInsertSQL(vo);
     * </pre>
     * @param dbvo 实现了VO接口的数据库vo对象
     * @return
     * @throws SQLException  当读取VO的字段失败时.
     */
    public static String buildInsertSQL(IBaseDBVO  dbvo) throws SQLException
    {
        // 存储SQL
        StringBuilder sbFields = new StringBuilder();
        StringBuilder sbValues = new StringBuilder();

        Field[] columns;
        try
        {
            // When the superclass is registered as an auto-replace bean, fields are read with
            // ClassUtil.getField(..., true) instead of ClassUtil.getFields; any reflection failure
            // is rethrown as SQLException carrying only its message.
            if (ClassTypeUtil.getAutoReplaceBean(dbvo.getClass().getSuperclass().getName()) == null)
            {
                columns = ClassUtil.getFields(dbvo.getClass());
            }
            else
            {
                columns = ClassUtil.getField(dbvo.getClass(), true);
            }
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage());
        }

        if (columns != null && columns.length > 0)
        {
            for (int i = 0; i < columns.length; i++ )
            {
                if (!isSerialField(columns[i].getName()))
                {
                    try
                    {
                        sbFields.append(BeanHelper.getOracleFieldName(columns[i]));
                    }
                    catch (Exception e)
                    {
                        throw new SQLException(e.getMessage());
                    }

                    // The separator is decided by array position, not by the count of kept fields,
                    // so a comma is added after every kept field except one at the last index.
                    if (i != columns.length - 1)
                    {
                        sbFields.append(",");
                    }

                    // The parameter name is the Java field name while the column name is the
                    // mapped one, e.g. field dictId gives a mapped column on the left and
                    // ":dictId" on the right.
                    sbValues.append(":").append(columns[i].getName());

                    if (i != columns.length - 1)
                    {
                        sbValues.append(",");
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder("insert into ");

        sb.append(dbvo._getTableName()).append("(");
        sb.append(sbFields).append(") values(").append(sbValues).append(")");

        String sql = sb.toString();

        return sql;

    }

    /**
     * 对于没有实现BaseVO接口的数据库vo对象,很难实现update操作.<br>
     * 所以update操作,必须实现BaseVO接口
     * <p>
     * <b>例:</b>
     * <pre>
     *  PersonVO vo = new PersonVO();
     *  
     *  String sql = SQLBuilder.buildUpdateSQL(vo , false); 
     * </pre>
     * 更新数据库
     * @param dbvo 更新的数据库对应的数据库vo
     * @param updateAll 当VO数据没有设置的属性字段是否需进行更新处理.
     * @return
     */
    public static String buildUpdateSQL(IBaseDBVO  dbvo, boolean updateAll) throws SQLException
    {
        // Only the primary key is used in the where clause; the key field may also appear in the
        // set list, bound to the same value.
        return buildUpdateSQLByField(dbvo, new String[] { dbvo._getPKColumnName() }, updateAll);
    }

    /**
     * Oracle分页
     * @param sql
     * @param pager
     * @return
     */
    public static String getOraclePagerSQL(String sql, Pager pager)
    {
        StringBuilder pagingSelect = new StringBuilder(100);
        pagingSelect.append("select * from ( select row_.*, rownum rownum_userforpage from ( ");

        pagingSelect.append(sql);

        // rownum can only be limited from above inside the query that produces it, so the inner
        // level keeps the first startRow+pageSize rows and the outer level drops the first
        // startRow by the aliased number. With startRow 20 and pageSize 10, rows 21 to 30 are
        // returned.
        pagingSelect.append(" ) row_ where rownum <= ").append(pager.getStartRow() + pager.getPageSize())
            .append(") where rownum_userforpage > ").append(pager.getStartRow());
        return pagingSelect.toString();
    }

    /**
     * MySQL分页
     * @param sql
     * @param pager
     * @return
     */
    public static String getMySQLPagerSQL(String sql, Pager pager)
    {
        StringBuilder pagingSelect = new StringBuilder(100);

        pagingSelect.append(sql);

        // MySQL's "limit offset,count" form: startRow 20 and pageSize 10 give "limit 20,10", rows
        // 21 to 30.
        pagingSelect.append(" limit ").append(pager.getStartRow()).append(",").append(pager.getPageSize());
        return pagingSelect.toString();
    }

    /**
     * SQL Server 分页
     * @param sql
     * @param pager
     * @return
     */

    public static String getSqlServerPagerSQL(String sql, Pager pager)
    {
        StringBuilder pagingSelect = new StringBuilder(300);

        // 增加top条件
        String s = sql.replaceFirst("^\\s*[sS][eE][lL][eE][cC][tT]\\s+", "select top "
            + (pager.getStartRow() + pager.getPageSize()) + " ");

        // row_number() requires an order by, so a constant __tc__=0 column is added and used as
        // the sort key; row order then follows whatever the inner query returns.
        pagingSelect
            .append(" select * from ( select row_number()over(order by __tc__)tempRowNumber,* from (select     __tc__=0, * ");
        pagingSelect.append(" from ( ");

        pagingSelect.append(s);

        // Keeps numbered rows startRow+1 through startRow+pageSize, the same window as the other
        // paging methods.
        pagingSelect.append(" ) t )tt )ttt where tempRowNumber > ").append(pager.getStartRow())
            .append(" and tempRowNumber <= ").append(pager.getStartRow() + pager.getPageSize());
        return pagingSelect.toString();
    }

    /**
     * 构造查询SQL语句,目前未实现,总是返回null
     * @param dbvo
     * @return
     */
    public static <T extends IBaseDBVO > String buildQuerySql(T dbvo)
    {
        return null;
    }

    /**
     * 根据提供的查询语句，创建查询总行数的语句。
     * @param dataSQL 用来查询数据的SQL，要检测语句的合理性，需要是select语句。最好是带别名的列。
     * @return 返回查询总行数的sql语句。
     * @throws IllegalParameterException 当提供的SQL参数存在问题时。
     */
    public static String buildCoundSQL(String dataSQL) throws IllegalParameterException
    {
        // When no "select ... from" is found the statement is rejected; find() takes the first
        // match, so nested queries in the column list end the capture at their own "from".
        Matcher mat = condPattern.matcher(dataSQL);
        if (!mat.find())
        {
            throw new IllegalParameterException("erro_sql_001", "错误，传入的参数不是正确的SQL语句");
        }
        // Only the captured column list is replaced. For "select a,b from t where x=1" the group
        // is " a,b " and the result is "select count(1) ct from t where x=1".
        return dataSQL.substring(0, mat.start(1)) + " count(1) ct " + dataSQL.substring(mat.end(1));
    }

    /**
     * Prints a sample insert statement and a SQL Server paging statement to standard output.
     */
    public static void main(String[] args) throws IllegalParameterException, SQLException
    {
        TbMethodDictPO po = new TbMethodDictPO();
        po.setDictId("aaaa");
        System.out.println(SQLBuilder.buildInsertSQL(po));
        System.out.println(getSqlServerPagerSQL("select * from abc", new Pager(12)));
    }

    public static String getSearchSql(IBaseDBVO  _dbvo, String[] fieldList, Object[] value) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(getSearchRetField(_dbvo)).append(" from ").append(getSearchTable(_dbvo))
            .append(" where 1=1 ");
        // fieldList and value are paired by index, so value must be at least as long as fieldList;
        // conditions are added only for non-empty values, and "1=1" lets every condition start
        // with AND.
        for (int i = 0; i < fieldList.length; i++ )
        {
            if (!AssertUtil.isEmpty(value[i]))
            {
                sb.append(" AND ");
                // Condition columns are not qualified with an alias, so a column name present in
                // more than one joined table can be ambiguous.
                sb.append(BeanHelper.getOracleFieldName(fieldList[i])).append("=:").append(fieldList[i]);
            }
        }
        return sb.toString();
    }

    public static String getCountSql(IBaseDBVO  _dbvo, String[] fieldList, Object[] value) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // Uses the same joins and the same filtering of empty values as getSearchSql, so the count
        // matches the rows that query can return.
        sb.append("select count(1) from ").append(getSearchTable(_dbvo)).append(" where 1=1 ");
        for (int i = 0; i < fieldList.length; i++ )
        {
            if (!AssertUtil.isEmpty(value[i]))
            {
                sb.append(" AND ");
                sb.append(BeanHelper.getOracleFieldName(fieldList[i])).append("=:").append(fieldList[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 按主键删除
     * @param _dbvo
     * @return
     */
    public static String buildDeleteSQL(IBaseDBVO  _dbvo) throws Exception
    {
        // Deletes from the object's own table only; ancestor tables in an inheritance chain are
        // not touched.
        return "delete from " + _dbvo._getTableName() + " where "
            + BeanHelper.getOracleFieldName(_dbvo._getPKColumnName()) + "=:" + _dbvo._getPKColumnName();
    }

    /**
     * 按指定字段删除
     * @param _dbvo
     * @param fieldName
     * @return
     * @throws Exception
     */
    public static String buildDeleteSQL(IBaseDBVO  _dbvo, String fieldName) throws Exception
    {
        // fieldName serves both as the source of the mapped column name and as the parameter name.
        return "delete from " + _dbvo._getTableName() + " where " + BeanHelper.getOracleFieldName(fieldName)
            + "=:" + fieldName;
    }

    /**
     * 按指定字段作为条件构造UPDATE语句
     * @param dbvo
     * @param whereFields
     * @param updateAll
     * @return
     */
    public static String buildUpdateSQLByField(IBaseDBVO  dbvo, String[] whereFields, boolean updateAll)
        throws SQLException
    {
        StringBuilder sb = new StringBuilder("update ");

        sb.append(dbvo._getTableName()).append(" set ");

        try
        {
            Field[] fields;
            if (ClassTypeUtil.getAutoReplaceBean(dbvo.getClass().getSuperclass().getName()) == null)
            {
                fields = ClassUtil.getFields(dbvo.getClass());
            }
            else
            {
                fields = ClassUtil.getField(dbvo.getClass(), true);
            }

            // No fields at all yields null rather than an update statement.
            if (fields == null || fields.length == 0)
            {
                return null;
            }

            boolean multSet = false;
            int i = 0;
            for (; i < fields.length; i++ )
            {

                if (!isSerialField(fields[i].getName()))
                {
                    // Reading the value through reflection requires the field to be accessible; a
                    // failure here surfaces as SQLException via the outer catch.
                    Object value = fields[i].get(dbvo);
                    // With updateAll false, null properties are skipped, so only set values are
                    // written; with updateAll true every non-serial field is written, nulls
                    // included.
                    if (value != null || updateAll)
                    {
                        // multSet tracks whether a column was already written, so commas go only
                        // between set entries regardless of skipped fields.
                        if (multSet)
                        {
                            sb.append(",");
                        }
                        sb.append(BeanHelper.getOracleFieldName(fields[i])).append("=:")
                            .append(fields[i].getName());
                        multSet = true;
                    }
                }
            }

            sb.append(" where ");

            for (i = 0; i < whereFields.length; i++ )
            {
                String whereField = whereFields[i];
                // Where fields are joined with "and"; each compares the mapped column with a
                // parameter of the same field name.
                if (i > 0)
                {
                    sb.append(" and ");
                }

                sb.append(BeanHelper.getOracleFieldName(whereField));
                sb.append("=:").append(whereField);
            }

            String sql = sb.toString();
            return sql;
        }
        catch (Exception e)
        {
            throw new SQLException(e.getMessage());
        }
    }
}
