/*
 * Lets each list item object supply the ID of its layout.
 */
package cn.com.do1.dqdp.android.common;

/**
 * 通用的列表item接口
 */
public interface IlistItem {
	public int getItemLayoutID();
}
