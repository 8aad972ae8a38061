package cn.com.do1.dqdp.android.common;

/**
 * 下拉按钮列表接口
 */
public interface ISelectItem {

}
