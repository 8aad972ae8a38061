/*
 * Answers tree-expansion requests by returning dictionary nodes as flat text. doPost picks a
 * branch from the "type" parameter: "class" lists the types of a class, "type" lists the items
 * under a type, and "item" lists the children of one item. Each node is a run of key:value; pairs,
 * and nodes are joined by "@^@". Each node's expand handler calls this servlet again with the next
 * branch and level plus one. The "type" and "item" branches share parseItem.
 */
package cn.com.do1.common.dictionary.servlet;

import cn.com.do1.common.dictionary.DictOperater;
import cn.com.do1.common.dictionary.TypeObj;
import cn.com.do1.common.dictionary.vo.ExItemObj;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.reflation.ConvertUtil;
import cn.com.do1.common.util.web.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出字典
 */
public class Dict extends HttpServlet {
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();	
		String type = request.getParameter(_TYPE);
		String classID = request.getParameter(_CLASSID);
		
		String typeID = request.getParameter(_TYPEID);
		String treeName = WebUtil.outString(request.getParameter("treeName"));
		String itemID = WebUtil.outString(request.getParameter(_ITEMID));
		// The "item" branch reads items[1], so itemID must contain "~"; for example "T01~A" splits
		// into ["T01","A"].
		String[]  items = itemID.split("~");
		// Children sit one level below the node being expanded, so level 2 in the request is
		// written as 3.
		int level = ConvertUtil.getInt(request.getParameter(_LEVEL))+1;
		StringBuilder sb = new StringBuilder();
		try{
			final String sep = "@^@";
			if("class".equals(type)){
				ArrayList list = DictOperater.getTypeByClass(classID);
				for(int i=0;i<list.size();i++){
					TypeObj obj = (TypeObj)list.get(i);
					// The separator is placed before every node except the first, so the output
					// never ends with one.
					if(i>0)sb.append(sep);
					sb.append(_TEXT).append(":").append(WebUtil.outString(obj.getTypeDesc())).append(";");
					sb.append(_ICON).append(":").append("book.gif;").append(_OPENICON).append(":").append("bookopen.gif;");
					sb.append(_MAINID).append(":").append(obj.getTypeID()).append(";");
					sb.append(_HASCHILD).append(":").append("true").append(";");
					// posion 2 marks the last sibling and 1 marks the others, so three types get
					// 1, 1, 2.
					sb.append(_POSION).append(":").append(i == (list.size()-1)?"2":"1").append(";");
					sb.append(_EXPANDMETHOD).append(":").append(treeName)
					.append(".doExpand( this,'type=type&classID=").append(WebUtil.outString(classID)).append("&typeID=").append(obj.getTypeID())
					.append("',").append(level).append(");");
					sb.append(_ONCLICK).append(":").append("doChoose('").append(obj.getTypeID()).append("','','');");
				}
			}
			// The branches are separate ifs, so an unknown type prints an empty body.
			if("type".equals(type)){
				List list = DictOperater.getChildItemByType(typeID);
				parseItem(list,sb,typeID, level, treeName);
			}
			if("item".equals(type)){
				// items[0] is the type and items[1] is the parent item code.
				List list = DictOperater.getItemByParent(items[0], items[1]);
				parseItem(list,sb,typeID, level, treeName);
			}	
			out.print(sb.toString());
		}catch(BaseException e){
			// The message goes to the response before the exception is rethrown, so the client
			// sees it in place of node text.
			out.println(e.getMessage());
			throw new ServletException(e);
		}catch(Exception ex){
			out.println(ex.getMessage());
			throw new ServletException(ex);
		}
	}

	/**
	 * Appends one node per ExItemObj to sb, using the same separator and posion rules as the
	 * "class" branch.
	 */
	private static void parseItem(List list, StringBuilder sb, String typeID, int level, String treeName) {
		for(int i=0;i<list.size();i++){
			ExItemObj obj= (ExItemObj)list.get(i);
			String stat ;
			// stat becomes the third doChoose argument, and disabled items are also shown in grey.
			if(obj.isEnable()) stat = "true";
			else stat = "false";
			String text ;
			if(obj.isEnable()) text= WebUtil.outString(obj.getFsItemDesc());
			else text = "<font color=#cccccc>"+ WebUtil.outString(obj.getFsItemDesc()) +"</font>";
			final String sep = "@^@";
			if(i>0)sb.append(sep);
			sb.append(_TEXT).append(":").append(text).append("(<font color=red>").append(WebUtil.outString(obj.getFsItemCode())).append("</font>)").append(";");
			sb.append(_ICON).append(":").append("cust2.gif;").append(_OPENICON).append(":").append("cust2.gif;");
			// mainID uses the same "typeID~code" form that doPost splits, so it can identify the
			// node later.
			sb.append(_MAINID).append(":").append(typeID).append("~").append(obj.getFsItemCode()).append(";");
			sb.append(_HASCHILD).append(":").append( obj.hasChild()?"true":"false" ).append(";");
			sb.append(_POSION).append(":").append(i == (list.size()-1)?"2":"1").append(";");
			// Expanding an item requests the "item" branch with itemID set to typeID~code, for
			// example T01~A.
			sb.append(_EXPANDMETHOD).append(":").append(treeName)
			.append(".doExpand( this,'type=item&classID=").append(obj.getFsClass()).append("&typeID=").append(typeID).append("&itemID=").append(typeID).append("~").append(obj.getFsItemCode())
			.append("',").append(level).append(");");
			sb.append(_ONCLICK).append(":").append("doChoose('").append(typeID).append("','").append(obj.getFsItemCode()).append("','").append(stat).append("');");
		}
	}
	private final static String  _TYPE = "type";
	private final static String  _CLASSID = "classID";
	private final static String  _TYPEID = "typeID";
	private final static String  _ITEMID = "itemID";
	private final static String  _LEVEL = "level";
	private final static String  _TEXT = "text";
	private final static String  _ICON = "icon";
	private final static String  _OPENICON = "expandIcon";
	private final static String  _MAINID = "mainID";
	private final static String  _HASCHILD = "hasChild";
	private final static String  _POSION = "posion";
	private final static String  _EXPANDMETHOD = "expandMethod";
	private final static String  _ONCLICK = "onclick";
	
}
