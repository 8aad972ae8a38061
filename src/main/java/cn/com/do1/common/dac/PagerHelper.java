/*
 * Builds a Pager from request parameters, taking the current page only when paging is switched on.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.util.AssertUtil;

import javax.servlet.http.HttpServletRequest;

public class PagerHelper {
    public static Pager getPager(HttpServletRequest request) {

        String dispatcher = request.getParameter("dispatcher");// 分页功能是否启用
        Pager pager;
        // Unless "dispatcher" equals "dispatcher", the default pager on page 1 is returned;
        // otherwise an empty, non-numeric or non-positive currentPage becomes 1.
        if (dispatcher == null || (!dispatcher.equals("dispatcher"))) {
            pager = new Pager();
        } else {
            pager = new Pager();
            String currentPage = request.getParameter("currentPage");// 当前页数
            if (AssertUtil.isEmpty(currentPage))
                currentPage = "1";
            try {
                int cp = Integer.parseInt(currentPage);
                if (cp <= 0) {
                    cp = 1;
                }
                pager.setCurrentPage(cp);
            } catch (NumberFormatException e) {
                pager.setCurrentPage(1);
            }
        }

        return pager;
    }
}
