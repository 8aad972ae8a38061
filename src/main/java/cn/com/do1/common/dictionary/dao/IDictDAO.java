package cn.com.do1.common.dictionary.dao;

/**
 * 词典字段维护DAO
 *
 */
public interface IDictDAO {
	
	
}
