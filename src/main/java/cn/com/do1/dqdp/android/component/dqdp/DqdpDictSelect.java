/*
 * Drop-down select whose options are loaded by an HTTP request that runs through a bound
 * DataReqActivity. Callers set the dictionary URL, type, parent item and default value, bind the
 * activity, and then call startInit with a data source. startInit passes that source, a
 * DqdpDataParser and a JSON bundler tied to the select's adapter to the activity's request call.
 */
package cn.com.do1.dqdp.android.component.dqdp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.com.do1.dqdp.android.component.BaseSelect;
import cn.com.do1.dqdp.android.control.BaseActivity;
import cn.com.do1.dqdp.android.control.DataReqActivity;
import cn.com.do1.dqdp.android.data.IDataBundler;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.IDataSource;
import cn.com.do1.dqdp.android.data.JSONBundler;
import cn.com.do1.dqdp.android.data.dqdp.DqdpDataParser;

/**
 *数据字典下拉框 
 */
public class DqdpDictSelect extends BaseSelect {
	private String dictType;
	private DataReqActivity activity;
	private String parentItem;
	private String dictURL;
	private Object defaultValue;

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDictURL() {
		return dictURL;
	}

	public void setDictURL(String dictURL) {
		this.dictURL = dictURL;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getParentItem() {
		return parentItem;
	}

	public void setParentItem(String parentItem) {
		this.parentItem = parentItem;
	}

	public DataReqActivity getActivity() {
		return activity;
	}

	public void bindActivity(DataReqActivity activity) {
		this.activity = activity;
	}

	public void setDictParam(String dictURL, String dictType, String parentItem) {
		this.dictURL = dictURL;
		this.dictType = dictType;
		this.parentItem = parentItem;
	}

	/**
	 * Writes the same defaultValue field as setDefaultValue.
	 */
	public void setDefuatValue(Object value) {
		this.defaultValue = value;
	}

	public DqdpDictSelect(Context context) {
		super(context);
	}

	public DqdpDictSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DqdpDictSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * bindActivity must be called first, because the request is run through the activity field.
	 */
	public void startInit(IDataSource ds) {
		IDataParser dp = new DqdpDataParser();
		// The bundler gets the key "_dbid" and a new BaseActivity instance whose onClick does
		// nothing.
		IDataBundler db = new JSONBundler("_dbid", new BaseActivity() {
			@Override
			public void onClick(View v) {

			}
		});
		// Binds the select's adapter under an empty key, so the bundler has this select's adapter
		// to fill.
		db.bindAdapter("", getDataAdpter());
		activity.runHttpReqSilent(ds, db, dp);
	}

}
