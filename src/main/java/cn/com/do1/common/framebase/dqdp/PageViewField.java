package cn.com.do1.common.framebase.dqdp;

/**
 * 页面展示的字段，对应@PageView的设置
 */
public class PageViewField {
	/** 字段名 */
	public String name;
	/** 显示名称 */
	public String showName;
	/** 显示长度 */
	public int showLength;
	/** 显示顺序 */
	public int showOrder;
	/** 显示类型 */
	public String showType;
}
