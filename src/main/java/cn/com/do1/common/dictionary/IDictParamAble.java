package cn.com.do1.common.dictionary;

import cn.com.do1.common.dictionary.vo.ExItemObj;

import java.util.List;
import java.util.Map;

//获取参数字典需要实现的
public interface IDictParamAble {
	
	/**
	 * 取相应类字典细类数据
	 */
	public List getItems(Map<String,String> _paramMap);

	/**
	 * 取某细类下的数据
	 */
	public List<ExItemObj> getItemsByParent(String code , Map<String,String> _paramMap);

}
