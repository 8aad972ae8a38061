/*
 * Extends the DBCP BasicDataSource; setPassword passes the given value straight to the parent
 * unchanged.
 */
package cn.com.do1.common.framebase.spring.common;

import org.apache.commons.dbcp.BasicDataSource;

public class DqdpDataSource extends BasicDataSource
{
    public static void generateDBPwd(String key, String pwd)
    {
    }
    @Override
    public void setPassword(String password)
    {
        super.setPassword(password);
    }
}
