/*
 * Extends bundlers with paging: whether more pages exist, and the current Pager.
 */
package cn.com.do1.dqdp.android.data;

import cn.com.do1.dqdp.android.common.Pager;

public interface IPageDataBundler extends IDataBundler {
	
	public boolean hasMorePage();
	
	public Pager getCurrentPage();

}
