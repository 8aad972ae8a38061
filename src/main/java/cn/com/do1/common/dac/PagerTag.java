/*
 * JSP tag that renders a pager control as HTML. It looks up an IPager by the tag's name attribute
 * and writes the row and page totals, first and previous links, a window of up to ten page-number
 * links, and next and last links, then emits the script those links call. Each link passes a page
 * number and the tag's url to doJump, or to doAjaxJump with the useAjax value as its target area
 * when useAjax is not empty. The body text is captured after the start tag but never used in the
 * output.
 */
package cn.com.do1.common.dac;

import cn.com.do1.common.framebase.dqdp.IPager;
import cn.com.do1.common.util.AssertUtil;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PagerTag extends BodyTagSupport {

    private String name;

    private String note;

    private String style;

    private String text;

    private String url;

    private String agreeTag;

    private String useAjax;

    public String getAgreeTag() {
        return agreeTag;
    }

    public void setAgreeTag(String agreeTag) {
        this.agreeTag = agreeTag;
    }

    public int doStartTag() throws JspException {

        // findAttribute searches the page, request, session and application scopes in that order;
        // the attribute found must implement IPager.
        IPager pageControl = (IPager) pageContext.findAttribute(getName());
        try {
            StringBuilder sb = new StringBuilder();
            long currentPage = pageControl.getCurrentPage();
            long maxPage = pageControl.getTotalPages();
            long maxRowCount = (pageControl.getTotalRows());
            pageContext.getRequest().setCharacterEncoding("UTF-8");
            pageContext.getResponse().setContentType("text/html; charset=UTF-8");
            sb.append("<div class=\"pagetd\" style=\"").append(this.style).append("\"><span class=\"pageText\">");// 分页展示部分开始
            sb.append("共 <strong>").append(maxRowCount).append("</strong> 条信息　共").append(maxPage).append("页");
            sb.append("</span>");

            sb.append("<span class=\"button\">");
            // Previous and next targets are clamped to 1 and maxPage so they stay in range.
            long prevPage = 1;
            if (currentPage > 1) {
                prevPage = currentPage - 1;
            }
            long nextPage = maxPage;
            if (currentPage < maxPage) {
                nextPage = currentPage + 1;
            }
            // First and previous links appear only after page 1.
            if (currentPage > 1) {
                sb
                        .append("<a href=\"javascript:")
                        .append(AssertUtil.isEmpty(useAjax) ? "doJump" + "('1','" + this.url + "')" : "doAjaxJump" + "('1','" + this.url + "','" + useAjax + "')")
                        .append(";\"><<</a>");
                sb.append("<a href=\"javascript:").append(
                        AssertUtil.isEmpty(useAjax) ? "doJump" + "('" + prevPage + "','" + this.url + "')" : "doAjaxJump" + "('" + prevPage + "','" + this.url + "','" + useAjax +
                                "')").append(";\"><</a>");
            }
            // 显示的页数
            long startPage = 1;
            // The window starts at 1 until the current page exceeds 10; then it starts five pages
            // back, e.g. page 12 shows 7 to 16, capped at maxPage.
            if ((currentPage - 10) > 0) {
                startPage = currentPage - 5;
            }
            int j = 0;
            // At most ten links are written; the one for the current page gets the highlighted
            // background offset.
            for (long i = startPage; j < 10 && i <= maxPage; ++i, j++) {
                sb.append(
                        "<a href=\"javascript:"
                                + (AssertUtil.isEmpty(useAjax) ? "doJump" + "('" + i + "','" + this.url + "')" : "doAjaxJump" + "('" + i + "','" + this.url + "','" + useAjax + "')") + ";\" "
                                + "style=\"" + ((i == currentPage) ? "background-position:-69px -54px; text-decoration:none;" : "") + "\" >").append(i).append("</a>");
            }
            // Next and last links are left out only when the current page equals the total pages.
            if (currentPage != maxPage) {
                sb
                        .append("<a href=\"javascript:")
                        .append(
                                AssertUtil.isEmpty(useAjax) ? "doJump" + "('" + nextPage + "','" + this.url + "')" : "doAjaxJump" + "('" + nextPage + "','" + this.url + "','" + useAjax + "')").append(
                                ";\">></a>");
                sb
                        .append("<a href=\"javascript:")
                        .append(
                                AssertUtil.isEmpty(useAjax) ? "doJump" + "('" + maxPage + "','" + this.url + "')" : "doAjaxJump" + "('" + maxPage + "','" + this.url + "','" + useAjax + "')").append(
                                ";\">>></a>");

            }
            sb.append("");

            sb.append("</span>");
            sb.append("</div>");
            // doJump appends "&page=" plus the index to the url, so the url should already carry a
            // query string; "page" is the parameter the Pager constructors read. doAjaxJump
            // expects a global XMLHttpUtil on the page.
            sb.append("<script type=\"text/javascript\">\n" + "    function doJump($index,$url){\n" + "       document.location.href=$url+\"&page=\"+$index;\n"
                    + "    }\n" + "    function doAjaxJump($index,$url,$replaceArea){\n" + "        var ajaxHtp = new XMLHttpUtil();\n"
                    + "        ajaxHtp.replaceHTML(ajaxHtp,$replaceArea,$url+\"&page=\"+$index,true);\n" + "    }\n"
                    + "</script>");
            this.pageContext.getOut().write(sb.toString());
        } catch (UnsupportedCharsetException e) {
            // I/O and charset failures are printed and rethrown as a JspException carrying only
            // the message.
            e.printStackTrace();
            throw new JspException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new JspException(e.getMessage());
        }
        // EVAL_PAGE lets the rest of the JSP continue after the tag.
        return EVAL_PAGE;
    }

    /**
     * @throws JspException
     *
     * @see javax.servlet.jsp.tagext.BodyTagSupport#doAfterBody()
     */
    @Override
    public int doAfterBody() throws JspException {
        // Stores the body content in text and stops further body evaluation.
        text = getBodyContent().getString();
        return SKIP_BODY;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param noNotify
     *            the note to set
     */
    public void setNote(String noNotify) {
        this.note = noNotify;
    }

    /**
     * @return the style
     */
    public String getStyle() {
        return style;
    }

    /**
     * @param style
     *            the style to set
     */
    public void setStyle(String style) {
        this.style = style;
    }

    public String getUseAjax() {
        return useAjax;
    }

    public void setUseAjax(String useAjax) {
        this.useAjax = useAjax;
    }

}
