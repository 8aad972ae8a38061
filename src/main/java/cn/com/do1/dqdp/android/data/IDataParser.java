/*
 * Contract for parsing a raw response: setData receives it, isOK checks it, then getAvalibelData
 * or getErrorMsg is read; implementations must be Parcelable.
 */
package cn.com.do1.dqdp.android.data;

import android.os.Parcelable;

import cn.com.do1.dqdp.android.control.ResultType;

public interface IDataParser extends Parcelable{
	
	/**
	 * 将获得的响应数据传递给本对象
	 * @param respObject
	 */
	void setData(Object respObject);
	
	/**
	 * 检测对象是否可用正确
	 */
	boolean isOK() throws Exception;
	
	/**
	 * 返回可以直接使用的对象数据
	 */
	<T>T getAvalibelData() throws Exception;
	
	/**
	 * 获取错误信息
	 * @return
	 */
	public String getErrorMsg();
	
	public ResultType getDataType();
	
	String getId();

	void setId(String id);
}
