package cn.com.do1.dqdp.android.data;

import android.graphics.drawable.Drawable;

import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.android.common.HttpResponseCodeException;
import cn.com.do1.dqdp.android.common.IReqSecurity;
import cn.com.do1.dqdp.android.exception.BaseException;
import cn.com.do1.dqdp.android.exception.ParamErrException;

import org.json.JSONObject;

public interface IDataSource {


	
	/**
	 * 设置参数
	 * @param key
	 * @param value
	 */
	public void bindParam(String key,String value);
	
	public void bindParam(String key,int value,boolean isString,String formatStart,String formatEnd);
	
	public void bindParam(String key,int value);
	
	/**
	 * 同步参数到最新的值
	 * @throws BaseException 
	 * @throws Exception 
	 */
	public void synParam() throws BaseException, Exception;
	
	/**
	 * 一次绑定多个参数
	 * @param keyNames
	 * @param valueIDs
	 * @throws ParamErrException 
	 */
	void batchBindParam(String[] keyNames, int[] valueIDs) throws ParamErrException;

	/**
	 * 绑定一个获取的IReqSecurity
	 * @param security
	 */
	void bindSecurityProvider(IReqSecurity security);
	
	/**
	 * 一次绑定多个参数值
	 * @param keyNames
	 * @param values
	 */
	void batchBindParams(String[] keyNames, String[] values);

	/**
	 * 获取一个数据源的ID
	 * @return
	 */
	public String getId();

	/**
	 * 获取JSON对象
	 */
	public JSONObject getJsonData() throws Exception, HttpResponseCodeException;
	
	/**
	 * 获取图片对象
	 * @return
	 */
	public Drawable getImage();

	/**
	 * 获取XML对象
	 * @return
	 */
	public JDomXMLUtil getXmlData();

	/**
	 * 获取DataContext对象
	 * @return
	 * @throws Exception 
	 * @throws HttpResponseCodeException 
	 */
	public String getDataContext() throws Exception, HttpResponseCodeException;

	/**
	 * 获取IReqSecurity
	 */
	public IReqSecurity getSecurityProvider();

	/**
	 * 发送请求
	 * @throws HttpResponseCodeException 
	 * @throws Exception 
	 */
	public void doRequest() throws Exception, HttpResponseCodeException;



}
