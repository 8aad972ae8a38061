package cn.com.do1.common.dictionary.service;

/**
 * 词典字段维护
 *
 */
public interface IDictService {
	
}
