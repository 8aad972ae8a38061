package cn.com.do1.common.framebase.dqdp;

import java.util.List;

/**
 * 界面对象基础类接口<br>
 *
 */
public interface IPageViewObj {
	
	/**
	 * 得到页面内需要展示的所有字段
	 * @return 所有字段
	 */
	public List<PageViewField> getFieds();
}
