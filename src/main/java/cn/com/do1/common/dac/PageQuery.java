/*
 * Runs a two-step paged query through an IBaseDAC. First a count statement fills the Pager's total
 * rows; then, unless that total is zero, the data statement is wrapped in database-specific paging
 * SQL and its rows are stored as the page data. Named parameters are queued separately for the
 * count and data statements and bound just after each statement is prepared. The data SQL must be
 * set, directly or through getPageData(String, Class), before a count runs, since a missing count
 * SQL is built from it.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.exception.IllegalParameterException;
import cn.com.do1.common.util.AssertUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PageQuery {
    private static final transient Log log = LogFactory.getLog(PageQuery.class);

    private IBaseDAC qdac;

    private String countSQL;

    private String dataSQL;

    private Pager pager;

    private List<PreparedObj> preCount;

    private List<PreparedObj> preData;

    /**
     * @param page
     * @param qdac
     * @throws SQLException
     */
    public PageQuery(Pager page, IBaseDAC qdac) throws SQLException {
        this.qdac = qdac;
        this.pager = page;
    }

    /**
     * @param iPage
     */
    public void setPageSize(int iPage) {
        this.pager.setPageSize(iPage);
        this.pager.setTotalPages(this.pager.getTotalPages());
    }

    /**
     * @param iPage
     */
    public void setCurrPage(int iPage) {
        this.pager.setCurrentPage(iPage);
    }

    /**
     * 设置自定义统计语句
     * 
     * @param countSQL
     * @throws SQLException
     */
    public void setCountSQL(String countSQL) throws SQLException {
        // When set, this statement is used as is instead of a count derived from the data SQL.
        this.countSQL = countSQL;
    }

    /**
     * 设置数据语句
     * 
     * @param dataSQL
     * @throws SQLException
     */
    public void setDataSQL(String dataSQL) throws SQLException {
        this.dataSQL = dataSQL;
    }

    /**
     * 绑定非空参数，并从列表中移除已处理的参数
     * 
     * @param paramList
     */
    private void setPreParam(List<PreparedObj> paramList) throws SQLException {
        // Only values that AssertUtil.isEmpty reports as not empty are bound, so empty parameters
        // drop out of the statement; every entry is removed whatever its value, leaving the list
        // empty after one pass.
        Iterator<PreparedObj> ri = paramList.iterator();
        PreparedObj obj;
        while (ri.hasNext()) {
            obj = ri.next();
            if (!AssertUtil.isEmpty(obj.getValue())) {
                qdac.setPreValue(obj.getName(), obj.getValue());
                log.debug(Thread.currentThread().getId() + "线程在分页统计时有参数：|" + obj.getName() + "|" + obj.getValue() + "|");
            }
            ri.remove();
        }

    }

    /**
     * 统计总数，请使用参数化sql
     * 
     * @throws SQLException
     * @throws IllegalParameterException
     */
    private void count() throws SQLException, IllegalParameterException {
        if (null == countSQL) {
            // With no custom count SQL, one is derived from the data SQL; the result is kept in
            // the field, so later calls reuse it.
            this.countSQL = SQLBuilder.buildCoundSQL(dataSQL);
        }
        // A null list means no count parameter was ever queued, so the plain SQL is executed;
        // queuing any count parameter switches to the prepared path.
        if (null == this.preCount) {
            this.pager.setTotalRows(this.qdac.executeCount(countSQL));
        } else {// 参数化
            this.qdac.preparedSql(countSQL);

            // 计数sql中的参数条件
            setPreParam(preCount);
            this.pager.setTotalRows(this.qdac.executeCount());
        }

    }

    /**
     * @param sql
     * @param clazz 需要所拷贝的实体类
     * @return Pager
     */
    public Pager getPageData(String sql, Class clazz) throws Exception, BaseException {
        // Overwrites any earlier data SQL; a count SQL that is already set is kept and not rebuilt
        // from the new statement.
        this.dataSQL = sql;
        return getPageData(clazz);
    }

    /**
     * @param clazz 需要所拷贝的实体类
     * @return Pager
     */
    public Pager getPageData(Class clazz) throws Exception, BaseException {
        this.count();

        // A zero total skips the data query, leaving the page data untouched (null on a fresh
        // Pager).
        if (pager.getTotalRows() == 0) {
            log.debug(Thread.currentThread().getId() + "线程在分页查询时发现总数为0，不继续下一步查询。");
            return pager;
        }
        
        // The paging window comes from the pager, whose start row was recomputed by count through
        // setTotalRows.
        preparedSqlPageSQL(dataSQL);

        if (preData != null) { // 绑定参数
            setPreParam(preData);
        }
        List data = qdac.getList(clazz);
        pager.setPageData(data);
        return pager;
    }
    
    private void preparedSqlPageSQL(String sql) throws SQLException{
    	// For a database type other than the three listed, nothing is prepared here.
    	switch(this.qdac.getDbType()){
    	case MYSQL:    		
            qdac.preparedSql(SQLBuilder.getMySQLPagerSQL(sql, pager));
    		break;
    	case  SQLSERVER:
    		qdac.preparedSql(SQLBuilder.getSqlServerPagerSQL(sql, this.pager));
    		break;
    	case  ORACLE:
    		qdac.preparedSql(SQLBuilder.getOraclePagerSQL(sql, this.pager));
    		break;
    	default:
    		break;
    	
    	}
    }

    /**
     * 同时为统计语句和数据语句设置参数
     * 
     * @param name
     * @param value
     */
    public void setPreValueBoth(String name, Object value) {
        if (preCount == null) {
            preCount = new ArrayList<PreparedObj>();
        }
        if (preData == null) {
            preData = new ArrayList<PreparedObj>();
        }
        // Separate objects go into each list, so the count and data lists are consumed
        // independently.
        PreparedObj obj = new PreparedObj(name, value);
        preCount.add(obj);
        PreparedObj obj1 = new PreparedObj(name, value);
        preData.add(obj1);
    }

    /**
     * 为统计语句设置参数
     * 
     * @param name
     * @param value
     * @throws Exception
     */
    public void setPreValueCount(String name, Object value) throws Exception {
        if (preCount == null) {
            preCount = new ArrayList<PreparedObj>();
        }
        PreparedObj obj = new PreparedObj(name, value);
        preCount.add(obj);
    }

    /**
     * 为数据语句设置参数
     * 
     * @param name
     * @param value
     */
    public void setPreValueData(String name, Object value) {
        if (preData == null) {
            preData = new ArrayList<PreparedObj>();
        }
        PreparedObj obj1 = new PreparedObj(name, value);
        preData.add(obj1);
    }

    /**
     * @param args
     * @throws SQLException
     */
    public static void main(String[] args) throws SQLException {
    }
}
