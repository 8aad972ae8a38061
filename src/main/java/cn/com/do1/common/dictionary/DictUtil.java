/*
 * Builds a JavaScript string of tree.nodes[...] assignments for a tree of the whole dictionary:
 * root, then classes, then types, then items, with deeper items added recursively by appendChild.
 * Each node value has the form "text:...;method:doChoose(...)". Disabled items are shown in grey
 * and pass 'false' as the last doChoose argument. getDictPath walks up from one item and joins its
 * class, type and ancestor codes with "@^@". When the class loads, it also reads dict/dict.xml
 * from the context class loader into the static dictXML.
 */
package cn.com.do1.common.dictionary;

import cn.com.do1.common.dictionary.vo.ExItemObj;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.web.WebUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 字典操作辅助方法
 */
public class DictUtil {

    /**
     * 字典文件转换成JDom对象
     */
    public static JDomXMLUtil dictXML;

    static {
        // If the resource cannot be read or parsed, the exception is only printed and dictXML
        // stays null.
        try {
            dictXML = new JDomXMLUtil(Thread.currentThread().getContextClassLoader()
                                                         .
                    getResourceAsStream(
                            "dict/dict.xml"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得所有的字典项的Tree形文件
     *
     * @return String Tree信息
     */
    public static String getDictTree() throws Exception, BaseException {
        StringBuilder HTML = new StringBuilder("");

        // The root node key is '0_dict'; class nodes use 'dict_' plus the class name.
        HTML.append("tree.nodes['0_dict'] = 'text:字典表';");

        // Classes come from the keys of DictionaryMap.classMap, in whatever order its key set
        // iterates.
        Set sets = DictionaryMap.classMap.keySet();

        if (sets != null) {
            Iterator ri = sets.iterator();
            while (ri.hasNext()) {
                String cls = (String)ri.next();

                HTML.append("tree.nodes['dict_").append(cls).append("'] = \"text:").append(cls);
                HTML.append(";method:doChoose('','');\";");

                //取得该分类中字典项的ID
                ArrayList typeList = DictOperater.getTypeByClass(cls);

                if (typeList != null) {
                    for (int i = 0; i < typeList.size(); i++) {
                        TypeObj typeObj = (TypeObj)typeList.get(i);

                        // Type keys join the class and the type id. Semicolons are stripped from
                        // the text because ';' separates the fields inside each node value.
                        HTML.append("tree.nodes['").append(cls).append("_").append(typeObj.getTypeID());
                        HTML.append("'] = \"text:").append(WebUtil.outString(typeObj.getTypeDesc()).replaceAll(";", ""));
                        HTML.append(";method:doChoose('").append(typeObj.getTypeID());
                        HTML.append("','','true');\";");

                        //以字典ID取得字典项
                        List itemList = DictOperater.getChildItemByType(typeObj.getTypeID());

                        if (itemList != null) {
                            for (int j = 0; j < itemList.size(); j++) {
                                ExItemObj itemObj= (ExItemObj)itemList.get(j);
                      
                                // Item keys use the item's dict item id, not its code, while
                                // doChoose receives the code.
                                String path=itemObj.getFsDictItemId();

                                // Enabled items pass 'true'. Disabled ones get grey text, a red
                                // code and 'false'; both use the same icons.
                                if (itemObj.isEnable()) {
                                    HTML.append("tree.nodes[\"").append(typeObj.getTypeID()).append("_").append(path);
                                    HTML.append("\"] = \"text:");
                                    HTML.append(WebUtil.outString(
                                            itemObj.getFsItemDesc()).replaceAll(
                                            ";",
                                            ""));
                                    HTML.append("(").append(itemObj.getFsItemCode()).append(
                                            ");method:doChoose('");
                                    HTML.append(typeObj.getTypeID()).append("','");
                                    HTML.append(itemObj.getFsItemCode()).append(
                                            "','true');icon:cust2;iconExpand:cust1;\";");
                                }
                                else {
                                    HTML.append("tree.nodes[\"").append(typeObj.getTypeID()).append("_").append(path);
                                    HTML.append(
                                            "\"] = \"text:<font color=#cccccc>");
                                    HTML.append(WebUtil.outString(itemObj.getFsItemDesc()
                                                                         ).replaceAll(
                                            ";",
                                            ""));
                                    HTML.append("</font>(<font color=red>").
                                            append(itemObj.getFsItemCode())
                                            .append("</font>);");
                                    HTML.append(
                                            "method:doChoose('").append(typeObj.getTypeID());
                                    HTML.append("','").append(itemObj.getFsItemCode()).
                                            append("','false');icon:cust2;iconExpand:cust1;\";");
                                }

                                //封装所有子项
                                List child = itemObj.getChildren();
                                // Children are handed to appendChild, which writes each node
                                // before its own children, depth first.
                                if (child != null && child.size() > 0) {
                                    for (int n = 0; n < child.size(); n++) {
                                        appendChild((ExItemObj)child.get(n),
                                                    typeObj.getTypeID(),
                                                    HTML);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        return HTML.toString();
    }

    /**
     * Child keys join the parent's dict item id and the child's. They are written with the same
     * enabled and disabled formats as top-level items, and every node recurses into its children.
     */
    public static void appendChild(ExItemObj _itemObj, String _typeID, StringBuilder _HTML) {
        if (_itemObj.isEnable()) {
            _HTML.append("tree.nodes[\"").
                    append(_itemObj.getParent().getFsDictItemId()).append("_").
                    append(_itemObj.getFsDictItemId()).
                    append("\"] = \"text:");
            _HTML.append(WebUtil.outString(_itemObj.getFsItemDesc()).
                         replaceAll(";", ""));
            _HTML.append("(").append(_itemObj.getFsItemCode()).append(
                    ");method:doChoose('").append(_typeID).
                    append("','").append(_itemObj.getFsItemCode()).append(
                    "','true');icon:cust2;iconExpand:cust1;\";");
        }
        else {
            _HTML.append("tree.nodes[\"").
                    append(_itemObj.getParent().getFsDictItemId()).append("_").
                    append(_itemObj.getFsDictItemId()).
                    append("\"] = \"text:<font color=#cccccc>");
            _HTML.append(WebUtil.outString(_itemObj.getFsItemDesc()).
                         replaceAll(";", ""));
            _HTML.append("</font>(<font color=red>").append(_itemObj.getFsItemCode())
                    .append("</font>);method:doChoose('").
                    append(_typeID).append("','").append(_itemObj.getFsItemCode()).
                    append("','false');icon:cust2;iconExpand:cust1;\";");
        }

        //封装所有子项
        List child = _itemObj.getChildren();
        if (child != null && child.size() > 0) {
            for (int i = 0; i < child.size(); i++) {
                appendChild((ExItemObj)child.get(i), _typeID, _HTML);
            }
        }
    }

    /**
     * 取得某项字典的所有父项的ID拼成的字符串，并用分割符“@^@”连接，参数格式为“字典类型~字典代码”
     *
     * @throws BaseException
     */
    public static String getDictPath(String _typeANDitem) throws BaseException {
        // The argument must look like "type~code"; input without a "~" fails with
        // ArrayIndexOutOfBoundsException at te[1].
        String[] te = _typeANDitem.split("~");
        ExItemObj itemObj = DictOperater.getItem(te[0], te[1]);

        StringBuilder sb = new StringBuilder();
        // Each item that still has a parent is put in front of the path, and "@^@" separates it
        // from the entries already there.
        while (itemObj.hasParent()) {

            if (sb.length() > 1) {
                sb.insert(0, "@^@");
            }
            sb.insert(0, te[0] + "~" + itemObj.getFsItemCode());
            itemObj = itemObj.getParent();
        }

        if (sb.length() > 1) {
            sb.insert(0, "@^@");
        }
        // The root item is added last, since the loop stops there. For item C under B under root A
        // of type T, the result is "cls@^@T@^@T~A@^@T~B@^@T~C". For a root item C it is
        // "cls@^@T@^@T~C".
        sb.insert(0, "@^@" + te[0] + "~" + itemObj.getFsItemCode());

        sb.insert(0, "@^@" + te[0]);
        // The class is read from the root item, because itemObj now points to the topmost
        // ancestor.
        sb.insert(0, itemObj.getFsClass());

        return sb.toString();
    }

}
