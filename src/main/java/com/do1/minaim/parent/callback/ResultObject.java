package com.do1.minaim.parent.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回结果
 */
public class ResultObject {

	/** 指令类型 */
	private String cmdType;

	/** 返回码，0为成功 */
	private int code = -1;

	private boolean success;

	private String desc;

	/** data为对象时的内容，值保持org.json的原始类型 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	/** data为数组时的内容 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

	/** 其他附带对象 */
	private Object other;

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap == null ? new HashMap<String, Object>() : dataMap;
	}

	public List<Map<String, Object>> getListMap() {
		return listMap;
	}

	public void setListMap(List<Map<String, Object>> listMap) {
		this.listMap = listMap == null ? new ArrayList<Map<String, Object>>() : listMap;
	}

	public Object getOther() {
		return other;
	}

	public void setOther(Object other) {
		this.other = other;
	}
}
