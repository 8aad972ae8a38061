package cn.com.do1.common.dac.sqlmap;

/**
 * SQL MAP顶级类
 * 
 */
public interface ISqlMap {

}
