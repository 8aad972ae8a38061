package cn.com.do1.dqdp.android.common;

import java.util.List;

/**
 * 分页数据对象
 */
public class Pager {
	private int currentPage;
	private int totalRows;
	private int totalPages;
	private List pageData;

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public List getPageData() {
		return pageData;
	}

	public void setPageData(List pageData) {
		this.pageData = pageData;
	}
}
