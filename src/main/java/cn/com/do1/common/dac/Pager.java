/*
 * Holds paging state and the rows of one page: the current page, page size, total rows and pages,
 * and the start row derived from them. setTotalRows recomputes the page count and clamps the
 * current page and start row, so it must run before the start row is read for a query; doPager
 * does this for an in-memory list and then slices it. setPageData can convert every row into a new
 * instance of a delegate class.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.IPager;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.reflation.ConvertUtil;
import cn.com.do1.common.util.web.WebUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 分页器
 * 
 */
public class Pager implements Serializable, IPager {
    private static final long serialVersionUID = -5319485510025861943L;

    private Class delegeClz;

    private int formNumber;

    /**
     * 当前页的数据
     */
    @SuppressWarnings("unchecked")
    private Collection pageData;

    /**
     * 总页数
     */
    private long totalPages;

    /**
     * 总行数
     */
    private long totalRows;

    /**
     * 分页大小
     */
    private int pageSize = 12;

    /**
     * 当前页索引
     */
    private long currentPage;

    /**
     * 起始行，pageSize倍数
     */
    private long startRow;

    public Pager() {
        currentPage = 1;
        startRow = 0;
    }

    public Pager(int pageSize) {
        currentPage = 1;
        startRow = 0;
        this.pageSize = pageSize;
    }

    public Pager(Map<String, Object> request, int pageSize) {
        // Reads the page number from the "page" key, defaulting to 1 when that key is absent.
        currentPage = (request.get("page") == null) ? 1 : ConvertUtil.getInt(String.valueOf(request.get("page")));
        startRow = 0;
        this.pageSize = pageSize;
    }

    public Pager(HttpServletRequest request, int pageSize) {
        // A missing "page" parameter yields 0, which setTotalRows later raises to 1.
        currentPage = Integer.parseInt(WebUtil.getParm(request, "page", "0"));
        startRow = 0;
        this.pageSize = pageSize;
    }

    @SuppressWarnings("unchecked")
    public Collection getPageData() {
        return pageData;
    }

    public <T> void setPageData(Collection<T> pageData) throws Exception, IllegalAccessException, BaseException, InvocationTargetException, NoSuchFieldException {
        // When a delegate class is set, each row is copied into a fresh instance made by its
        // no-argument constructor; the caller's collection is cleared and replaced by the
        // converted list.
        if (this.delegeClz != null) {
            if (pageData != null && !pageData.isEmpty()) {
                Collection<T> newPageData = new ArrayList<T>(pageData.size());
                for (T obj : pageData) {
                    Object delegeObj = this.delegeClz.newInstance();
                    BeanHelper.copyFormatProperties(delegeObj, obj, true);
                    newPageData.add((T) delegeObj);
                }
                pageData.clear();
                pageData = newPageData;
            }
        }
        this.pageData = pageData;
    }

    public <T> void doPager(List<T> pageData) throws Exception, IllegalAccessException, BaseException, InvocationTargetException, NoSuchFieldException {
        if (pageData != null && pageData.size() > 0) {
            setTotalRows(pageData.size());
            List newList = new ArrayList();
            // Example: 30 rows, page 3, size 12: setTotalRows gives 3 pages and start row 24, so
            // rows 24 to 29 are kept.
            for (long i = getStartRow(); i < pageData.size() && i < (getStartRow() + getPageSize()); i++) {
                newList.add(pageData.get((int) i));
            }
            setPageData(newList);
        }
    }

    public <T> T get(int index) {
        // The stored data must be a List; an index equal to the size passes this check and then
        // fails in the list's own get.
        if (pageData == null || pageData.size() < index) {
            throw new IndexOutOfBoundsException();
        } else {
            return (T) ((List) pageData).get(index);
        }
    }

    public long getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(long currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getStartRow() {
        // An explicit nonzero start row wins; otherwise it is derived, e.g. page 3 of size 12
        // starts at row 24.
        return (startRow != 0) ? startRow : ((currentPage - 1) * pageSize);
    }

    public void setStartRow(long startRow) {
        this.startRow = startRow;
    }

    public long getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(long totalPages) {
        this.totalPages = totalPages;
    }

    public long getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(long totalRows) {
        this.totalRows = totalRows;
        // Example: 25 rows with size 12 give 2 full pages plus a remainder of 1, so 3 pages; a
        // current page of 5 is clamped to 3 and the start row becomes 24. With 0 rows the page
        // count is 0, the start row goes negative and is reset to 0, and the current page ends as
        // 1.
        this.totalPages = (this.totalRows / this.pageSize);
        long mod = totalRows % pageSize;
        if (mod > 0) {
            this.totalPages++;
        }

        if (this.currentPage > this.totalPages) {
            this.currentPage = this.totalPages;
        }

        startRow = (this.currentPage - 1) * pageSize;
        if (this.startRow < 0) {
            startRow = 0;
        }

        if (this.currentPage == 0 || this.currentPage < 0) {
            this.currentPage = 1;
        }
    }

    /**
     * 唯一标示(重新生成form)
     */
    public int getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(int formNumber) {
        this.formNumber = formNumber;
    }

    public void setDelegeClass(Class testVOClass) throws BaseException, InvocationTargetException, NoSuchFieldException, IllegalAccessException, InstantiationException {
        // Only stored; conversion happens in later setPageData calls, so this must be set before
        // them.
        this.delegeClz = testVOClass;
    }

}
