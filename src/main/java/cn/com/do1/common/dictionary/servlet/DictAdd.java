/*
 * Handles a POSTed form that adds one dictionary item. The comma-separated node path sets the
 * item's level and parent, the other fields are bound from the request, and DictSessionBean stores
 * the item before the browser is redirected. Any failure surfaces as a ServletException.
 */
package cn.com.do1.common.dictionary.servlet;

import cn.com.do1.common.dictionary.DictOperater;
import cn.com.do1.common.dictionary.ejb.DictSession;
import cn.com.do1.common.dictionary.ejb.DictSessionBean;
import cn.com.do1.common.dictionary.vo.ExItemObj;
import cn.com.do1.common.dictionary.vo.ItemObj;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.string.StringUtil;
import cn.com.do1.common.util.web.WebUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 添加一个新的字典项目，同时更新词典维护文件和运营文件，并更新缓存
 */
public class DictAdd extends HttpServlet {
	
	public void init() throws ServletException {
    }
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
					throws ServletException, IOException {
		// Must come before the first getParameter call, or the GBK setting is ignored for the
		// parameters.
		request.setCharacterEncoding("GBK");
		String node = request.getParameter("node");
		
		if(WebUtil.ParmIsNull(node))throw new ServletException("错误,未接收到要添加字典项的结点");
		
		String []nodes = StringUtil.splitString(node , ",");
		// Depth is the segment count minus one, so "a,b,c" gives level 2 and a single segment
		// gives root level 0.
		int level = nodes.length-1;
		
		try{
			ItemObj itemObj = BeanHelper.getBeanFromRequest(request , ItemObj.class);
			itemObj.setFsClass(DictOperater.getClassByType(itemObj.getFsType()));
			itemObj.setFiLevel(level);
			if(level > 0){
				// The last segment names the parent type, so "a,b,c" gives parent "c".
				itemObj.setFsParentType(nodes[level]);
			}
			
			 //不关心同步xml和缓存的细节，使用session bean来操作
	        DictSession session = new DictSessionBean();  
	        session.addItem(new ExItemObj(itemObj));
	        response.sendRedirect( "/hr/xmltree/hr.xml");
			
		}catch(BaseException e){
			throw new ServletException(e);
		}catch(Exception ex){
			throw new ServletException(ex);
		}
        
	}
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}
	public void destroy() {
	}	
										
}
