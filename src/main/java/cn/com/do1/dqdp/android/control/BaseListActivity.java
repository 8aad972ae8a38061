package cn.com.do1.dqdp.android.control;

import android.view.View;

/**
 * <B>说　　明： 简单列表界面基类</B> <br/>
 * 继承该抽象类 可根据特定UI贞单实现特定界面处理
 * 
 * 简要描述:可根据指定的布局和数据源<br/>
 * 一个dqdp的Activity对应下 <br/>
 */
public abstract class BaseListActivity extends DataReqActivity {

	/**
	 * 默认的选择事件 为详情页面 通过传递某参数到后续界面实现
	 * 
	 * @param view
	 * @param idValues
	 */
	public void defaultChoose(View view, Object idValues) {
	}

	/**
	 * 点击空请求结果提示后事件使用
	 */
	public void onEmptyResult() {

	};

}
