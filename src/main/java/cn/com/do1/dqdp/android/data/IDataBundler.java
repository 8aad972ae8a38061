package cn.com.do1.dqdp.android.data;

import android.os.Parcelable;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.do1.dqdp.android.exception.ParamErrException;

public interface IDataBundler extends Parcelable{
	
	/**
	 * 设置数据,这里设置的数据也就是数据源的数据。
	 * @param valueObject
	 */
	public void setData(Object valueObject);
	
	/**
	 * 通过R.viewxx 和 路径的方式来关联
	 * @param index
	 * @param strPath
	 */
	public void bind(int index,String strPath);

	/**
	 * 可以一次绑定多个值
	 * @param index
	 * @param strPath
	 */
	void batchBind(int[] index, String[] strPath) throws ParamErrException;

	/**
	 * 设置对象的值。
	 * @param RValue
	 * @param value
	 */
	public void setValue(int RValue,Object value);
	
	/**
	 * 获取对象的值。
	 * @param RValue
	 */
	public Object getValue(int RValue);
	
	/**
	 * 当数据发生变化,这个根据规则把数据复制给页面上的所有对象
	 * @param RValue
	 * @param value
	 */
	public void onDataChange(int RValue,Object value);

	String getId();
	
	/**
	 * 将数据绑定到ImageView
	 * @param imgObject
	 */
	void bindSinglObject(ImageView imgObject);

	/**
	 * 为这个bundler指定一个数据适配器
	 * @param strPath
	 * @param strAdapter
	 */
	void bindAdapter(String strPath, BaseAdapter strAdapter);
}
