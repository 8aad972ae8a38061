/*
 * Holds one JDBC PreparedStatement, one plain Statement and a map from SQL text to the order its
 * named parameters appear in, through plain getters and setters. The map starts empty, and nothing
 * here fills it or closes the statements.
 */
package cn.com.do1.common.dac;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadVar
{

    /**
     * 预处理statement
     */
    private PreparedStatement pstm;

    /**
     * statement
     */
    private Statement stam;

    /**
     * 命名参数，key是语句，value是命名参数的出现的顺序。
     */
    private Map<String, List<Integer>> namedParams = new HashMap<String, List<Integer>>();

    /**
     * 获取预处理statement
     * @return
     */
    public PreparedStatement getPstm()
    {
        return pstm;
    }

    /**
     * 设置预处理statement
     * @param pstm
     */
    public void setPstm(PreparedStatement pstm)
    {
        this.pstm = pstm;
    }

    /**
     * 获取statement
     * @return
     */
    public Statement getStam()
    {
        return stam;
    }

    /**
     * 设置statement
     * @param stam
     */
    public void setStam(Statement stam)
    {
        this.stam = stam;
    }

    /**
     * 获取命名参数的map
     * @return
     */
    public Map<String, List<Integer>> getNamedParams()
    {
        // Returns the live map, not a copy, so changes callers make persist here.
        return namedParams;
    }

    /**
     * 设置命名参数的Map
     * @param namedParams
     */
    public void setNamedParams(Map<String, List<Integer>> namedParams)
    {
        // Replaces the map outright, so a null argument makes getNamedParams return null.
        this.namedParams = namedParams;
    }

}
