/*
 * Holds the dqdp settings of one UI component, read from the unprefixed attributes of its XML tag.
 * Constructors given an AttributeSet call parseAttrs, which sets the flags, texts and numbers and
 * splits bindDS and bindDB into ParamBind lists. The Context-only constructor keeps every field at
 * its declared value. Getters, setters and addBindDS later work on the same state.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.reflation.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ui组件的基类，实现dqdp组件属性的解析
 *
 */
public class BaseComponent {
	/**
	 * The getters hand out these live lists rather than copies, so anything a caller adds changes
	 * this component's bindings.
	 */
	private List<ParamBind> bindDS = new ArrayList<ParamBind>();
	private List<ParamBind> bindDB = new ArrayList<ParamBind>();
	private boolean allowNull = false;
	private boolean clickAble;
	private boolean showHTML;
	private Integer showLength = 0; 
	private String showName;
	private String validFormat;
	private Integer itemLayId;

	public BaseComponent(Context context) {
	}

	public BaseComponent(Context context, AttributeSet attrs) {
		parseAttrs(attrs);
	}

	public BaseComponent(Context context, AttributeSet attrs, int defStyle) {
		parseAttrs(attrs);
	}

	/**
	 * attrs must be non-null, and values are read with a null namespace. For each of the three
	 * flags an empty value picks a default: clickAble true, allowNull true, showHTML false.
	 * Otherwise the flag is true only for "true" in any case, so "yes" gives false.
	 */
	private void parseAttrs(AttributeSet attrs) {
		clickAble = AssertUtil.isEmpty(attrs.getAttributeValue(null, "clickAble"))? true : "true".equalsIgnoreCase(attrs.getAttributeValue(null, "clickAble"));
		allowNull = AssertUtil.isEmpty(attrs.getAttributeValue(null, "allowNull"))? true : "true".equalsIgnoreCase(attrs.getAttributeValue(null, "allowNull"));
		showHTML = AssertUtil.isEmpty(attrs.getAttributeValue(null, "showHTML"))? false : "true".equalsIgnoreCase(attrs.getAttributeValue(null, "showHTML"));
		showName = attrs.getAttributeValue(null,"showName");
		validFormat = attrs.getAttributeValue(null,"validFormat");
		showLength = ConvertUtil.getInt(attrs.getAttributeValue(null,"showLength"));
		itemLayId = ConvertUtil.getInt(attrs.getAttributeValue(null,"itemLayId"));
		String bindDsTemp = attrs.getAttributeValue(null,"bindDS");
		addStrToArray(bindDsTemp, bindDS);
		bindDsTemp = attrs.getAttributeValue(null,"bindDB");
		addStrToArray(bindDsTemp, bindDB);
	}
	
	/**
	 * Each comma-separated piece becomes one ParamBind appended to the given list, so
	 * "ds1:p1,ds2:p2" appends (ds1,p1) then (ds2,p2). Every piece needs a colon, text after a
	 * second colon is dropped, and empty input adds nothing.
	 */
	private void addStrToArray(String bindDsTemp, List bindDS) {
		if(!AssertUtil.isEmpty(bindDsTemp)){
			String[] dsParams = bindDsTemp.split("\\,");
			String[] temp = null;
			ParamBind param = null;
			for (int i = 0; i < dsParams.length; i++) {
				 temp = dsParams[i].split("\\:");
				 param = new ParamBind();
				 param.setDsName(temp[0]);
				 param.setParamName(temp[1]);
				 bindDS.add(param);
			}
		}
	}

	public Integer getItemLayId() {
		return itemLayId;
	}

	public void setItemLayId(Integer itemLayId) {
		this.itemLayId = itemLayId;
	}
	
	public List<ParamBind> getBindDB() {
		return bindDB;
	}

	public void setBindDB(List<ParamBind> bindDB) {
		this.bindDB = bindDB;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public Integer getShowLength() {
		return showLength;
	}

	public void setShowLength(Integer showLength) {
		this.showLength = showLength;
	}

	public void setShowHTML(boolean showHTML) {
		this.showHTML = showHTML;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getValidFormat() {
		return validFormat;
	}

	public void setValidFormat(String validFormat) {
		this.validFormat = validFormat;
	}

	public List<ParamBind> getBindDS() {
		return bindDS;
	}

	/**
	 * Swaps in the given list object, so later addBindDS calls append to that list.
	 */
	public void setBindDS(List<ParamBind> bindDS) {
		this.bindDS = bindDS;
	}

	public boolean isShowHTML() {
		return showHTML;
	}

	/**
	 * 手动绑定数据源时调用的方法
	 * 
	 * @param dsName
	 * @param paramName
	 */
	public void addBindDS(String dsName, String paramName) {
		// Appends after any bindings parsed from XML, with no check for duplicates.
		ParamBind bind = new ParamBind();
		bind.setDsName(dsName);
		bind.setParamName(paramName);
		bindDS.add(bind);
	}

	public boolean isClickAble() {
		return clickAble;
	}

	public void setClickAble(boolean clickAble) {
		this.clickAble = clickAble;
	}

	// 数据源参数绑定定义
	public class ParamBind {
		private String dsName; // 数据源名称
		private String paramName; // 参数名称

		public String getDsName() {
			return dsName;
		}

		public void setDsName(String dsName) {
			this.dsName = dsName;
		}

		public String getParamName() {
			return paramName;
		}

		public void setParamName(String paramName) {
			this.paramName = paramName;
		}
	}

}
