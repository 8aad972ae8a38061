/*
 * Persistent record for rows of the TB_METHOD_DICT table, holding a class name, a dictionary id
 * and a type. dictId serves as the primary key through the IBaseDBVO accessors.
 */
package cn.com.do1.common.dictionary.vo;

import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

public class TbMethodDictPO implements IBaseDBVO {
	String clz;
	String dictId;
	String dictType;

	public String getClz() {
		return clz;
	}

	public void setClz(String clz) {
		this.clz = clz;
	}

	public String getDictId() {
		return dictId;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

	public String _getTableName() {
		return "TB_METHOD_DICT";
	}

	public String _getPKColumnName() {
		return "dictId";
	}

	public String _getPKValue() {
		return dictId;
	}

	/**
	 * Any key value is stored as its string form, so the number 5 becomes "5".
	 */
	public void _setPKValue(Object value) {
		dictId = String.valueOf(value);
	}
}
