/*
 * Turns dictionary entries fetched through DictOperater into HTML fragments: a description with a
 * fallback text, select menus, checkbox lists, and select menus built from an explicit list of
 * codes. The getTypeSelect overloads each fill in defaults and end in the eight-argument version.
 * That version checks the level, opens the select tag, optionally adds an empty option, picks the
 * starting items, and hands each one to getOption. getOption recurses into OPTGROUP blocks while
 * the level budget lasts. The WAP variants put the default into a value attribute on the select
 * tag itself and never mark an option as selected. The class holds no state beyond the LEVEL_MAX
 * constant.
 */
package cn.com.do1.common.dictionary;

import cn.com.do1.common.dictionary.vo.ExItemObj;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.web.WebUtil;

import java.util.List;

/**
 * 字典调用前台展现类 //TODO 方法过载过多 CAN改善
 */
public class DictShow {
    /**
     * 字典最大获取级数
     */
    public static final int LEVEL_MAX = -1;

    /**
     * 通过字典类型和CODE，取其中文,并将空内容格换成HTML空格符 第一优先用CODE在字典中查，查不到再直接显示数据库内容
     */
    public static String getShowDesc(String _type, String _code)
            throws BaseException {
        // The "&nbsp;" fallback keeps an empty cell visible when the result is written into an
        // HTML table.
        return getDictDesc(_type, _code, "&nbsp;");
    }

    /**
     * 通过字典类型和CODE，取其中文,并将空内容格换成字符串："" 第一优先用CODE在字典中查，查不到再直接显示数据库内容
     */
    public static String getInputDesc(String _type, String _code)
            throws BaseException {
        // The empty-string fallback suits form input values, where a non-breaking space would
        // become part of the submitted text.
        return getDictDesc(_type, _code, "");
    }

    /**
     * 通过字典类型和CODE，取其中文,并将空内容改成_chart内容 第一优先用CODE在字典中查，查不到再直接显示数据库内容
     */
    public static String getDictDesc(String _type, String _code, String _chart)
            throws BaseException {
        // The lookup runs only for a non-empty code, and its result is used only when it is
        // non-empty. For example, code "01" with description "男" returns "男", while an empty code
        // or a code with an empty description returns _chart unchanged.
        if (!AssertUtil.isEmpty(_code)) {
            String s = DictOperater.getItemDesc(_type, _code);
            if (!AssertUtil.isEmpty(s))
                _chart = s;
        }
        return _chart;
    }

    /**
     * 根据字典类型生成下拉菜单，第一优先以DB中内容显示下拉菜单内容
     *
     * @param _typeID   字典类型ID
     * @param _proName  下拉菜单名称
     * @param _default  默认值
     * @return String 下拉菜单HTML
     * @throws BaseException
     */
    public static String getTypeSelect(String _typeID, String _proName, String _default)
            throws BaseException {
        // Defaults to no extra attributes and to an unlimited depth.
        return getTypeSelect(_typeID, _proName, _default, "", true);
    }

    /**
     * 根据字典类型生成下拉菜单，第一优先以DB中内容显示下拉菜单内容
     *
     * @param _typeID     字典类型ID
     * @param _proName    下拉菜单名称
     * @param _default    默认值
     * @param _appendHTML 其他附加HTML内容
     * @return String 下拉菜单HTML
     * @throws BaseException
     */
    public static String getTypeSelect(String _typeID, String _proName,
                                       String _default, String _appendHTML)
            throws BaseException {
        return getTypeSelect(_typeID, _proName, _default, _appendHTML, true);
    }

    /**
     * 根据字典类型生成下拉菜单，第一优先以DB中内容显示下拉菜单内容
     *
     * @param _typeID   字典类型ID
     * @param _proName  下拉菜单名称
     * @param _default  默认值
     * @param _getAll   是否获取所有级数
     * @return String 下拉菜单HTML
     * @throws BaseException
     */
    public static String getTypeSelect(String _typeID, String _proName,
                                       String _default, boolean _getAll)
            throws BaseException {
        return getTypeSelect(_typeID, _proName, _default, "", _getAll);
    }

    /**
     * 根据字典名称生成下拉菜单，第一优先以DB中内容显示下拉菜单内容
     *
     * @param _typeID     字典类型ID
     * @param _proName    下拉菜单名称
     * @param _default    默认值
     * @param _appendHTML 其他附加HTML内容
     * @param _getAll     是否获取所有级数
     * @return String 下拉菜单HTML
     * @throws BaseException
     */
    public static String getTypeSelect(String _typeID, String _proName, String _default, String _appendHTML,
                                       boolean _getAll)
            throws BaseException {

        // _getAll maps to LEVEL_MAX (-1), meaning unlimited depth, or else to 1. With 1, the top
        // items get level 0 in getOption, so even items that have children appear as plain
        // options, with no OPTGROUP.
        if (_getAll) {
            // The empty code makes the main overload start from the type's top-level items instead
            // of from one item's children.
            return getTypeSelect(_typeID, "", _proName, _default, _appendHTML, LEVEL_MAX);
        }
        else {
            return getTypeSelect(_typeID, "", _proName, _default, _appendHTML, 1);
        }
    }

    /**
     * 根据字典名称生成下拉菜单，第一优先以DB中内容显示下拉菜单内容 分2层构造下拉框
     *
     * @param _typeID   字典类型ID
     * @param _code     字典类型CODE
     * @param _proName  下拉菜单名称
     * @param _default  下拉列表中默认值
     * @return String 下拉菜单HTML
     * @throws BaseException
     */
    public static String getTypeSelect(String _typeID, String _code, String _proName, String _default, String _appendHTML,
                                       int _level) throws BaseException {
        // Defaults to an empty first option with an empty label.
        return getTypeSelect(_typeID, _code, _proName, _default, _appendHTML, _level, true, "");
    }

    /**
     * 根据字典名称生成下拉菜单，第一优先以DB中内容显示下拉菜单内容 分2层构造下拉框
     *
     * @param _typeID    字典类型ID
     * @param _code      字典类型CODE
     * @param _proName   下拉菜单名称
     * @param _default   下拉列表中默认值
     * @param _allowEmpty  是否允许空选项
     * @param _emptyText 空选项文字
     * @return String 下拉菜单HTML
     * @throws BaseException
     */
    public static String getTypeSelect(String _typeID, String _code, String _proName, String _default, String _appendHTML,
                                       int _level, boolean _allowEmpty, String _emptyText) throws BaseException {
        // Only a positive level or exactly LEVEL_MAX is accepted, so 0 or -2 throw an unchecked
        // IllegalArgumentException rather than BaseException. Level 2 is a worked case: the top
        // items get 1, items with children become OPTGROUP labels, and their children get 0 and
        // become plain options.
        if (_level == 0 || (_level < 0 && _level != LEVEL_MAX)) {
            throw new IllegalArgumentException("传入参数有误，获取字典级数应该大于0");
        }
        StringBuilder select = new StringBuilder("<select name='");
        // _proName and _appendHTML are inserted as given, and _appendHTML lands inside the opening
        // tag, for example "class='x'".
        select.append(_proName).append("' ").append(_appendHTML).append(">");
        if (_allowEmpty) {
            // A null _emptyText yields an option with an empty label; the empty value '' comes
            // before all dictionary options.
            select.append("<option value=''>").append(_emptyText == null ? "" : _emptyText).append("</option>");
        }

        List children;
        // An empty code selects the type's top-level items; otherwise the children of the item
        // with that code under the type are used.
        if (AssertUtil.isEmpty(_code)) {
            children = DictOperater.getChildItemByType(_typeID);
        }
        else {
            ExItemObj item = DictOperater.getItem(_typeID, _code);
            children = item.getChildren();
        }

        for (Object aChildren : children) {
            ExItemObj obj = (ExItemObj)aChildren;
            // The select itself uses one level, so each item gets _level - 1. LEVEL_MAX is passed
            // through untouched so the depth stays unlimited.
            getOption(obj, select, _default, (_level == LEVEL_MAX ? LEVEL_MAX : (_level - 1)), "");
        }

        select.append("</select>");
        return select.toString();
    }


    /**
     * Uses the same level rule and item selection as getTypeSelect, but the default goes into a
     * value attribute on the select tag, which is built only after the items are fetched.
     */
    public static String getTypeSelectWAP(String _typeID, String _code, String _proName, String _default, String _appendHTML,
                                          int _level, boolean _allowEmpty, String _emptyText) throws BaseException {
        if (_level == 0 || (_level < 0 && _level != LEVEL_MAX)) {
            throw new IllegalArgumentException("传入参数有误，获取字典级数应该大于0");
        }

        List children;
        if (AssertUtil.isEmpty(_code)) {
            children = DictOperater.getChildItemByType(_typeID);
        }
        else {
            ExItemObj item = DictOperater.getItem(_typeID, _code);
            children = item.getChildren();
        }

        StringBuilder select = new StringBuilder("<select name='");
        select.append(_proName).append("' ").append(_appendHTML);

        // Only top-level items are compared with _default, disabled ones included. Every match
        // appends its own value attribute, so nested codes never set it.
        for (Object aChildren : children) {
            ExItemObj obj = (ExItemObj)aChildren;
            if (obj.getFsItemCode().equals(_default)) {
                select.append(" value='").append(_default).append("'");
            }
        }

        select.append(">");
        // The empty option is added after the opening tag is closed at ">", so any value attribute
        // stays inside the tag.
        if (_allowEmpty) {
            select.append("<option value=''>").append(_emptyText == null ? "" : _emptyText).append("</option>");
        }

        for (Object aChildren : children) {
            ExItemObj obj = (ExItemObj)aChildren;
            // getOptionWAP renders the tree just as getOption does, but adds no selected marker.
            getOptionWAP(obj, select, _default, (_level == LEVEL_MAX ? LEVEL_MAX : (_level - 1)), "");
        }

        select.append("</select>");
        return select.toString();
    }

    /**
     * codes is a comma-separated list, such as "01,02". With name "area" it yields checkboxes with
     * ids area01 and area02, in the given order. Parts are not trimmed, so "01, 02" looks up "
     * 02".
     */
    public static String getTypeCheckbox(String name, String codes, String typeID) throws BaseException {
        // A null or empty list throws IllegalArgumentException before any lookup.
        if (codes == null || "".equals(codes)) {
            throw new IllegalArgumentException("传入参数有误，获取字典数应该大于0");
        }

        String[] code = codes.split(",");
        StringBuilder checkbox = new StringBuilder();


        for (String areaCode : code) {
            // The label is whatever getItemDesc returns for the code; nothing here replaces an
            // empty result.
            String desc = DictOperater.getItemDesc(typeID, areaCode);
            checkbox.append("<input type='checkbox' name='").append(name);
            checkbox.append("' id='").append(name).append(areaCode);
            checkbox.append("' value='").append(areaCode);
            checkbox.append("'>");
            checkbox.append(desc);
            checkbox.append("</input>&nbsp;");
        }

        return checkbox.toString();
    }

    public static String getTypeCheckboxs(String name, String typeID, String code, String appendHTML) throws BaseException {

        DictOperater.getChildItemByType(typeID);

        StringBuilder checkbox = new StringBuilder();


        List children;
        // The same rule as the select menus: an empty code means the type's top-level items,
        // otherwise one item's children. Only that one level is rendered, with no recursion.
        if (AssertUtil.isEmpty(code)) {
            children = DictOperater.getChildItemByType(typeID);
        }
        else {
            ExItemObj item = DictOperater.getItem(typeID, code);
            children = item.getChildren();
        }

        for (int i = 0; i < children.size(); i++) {
            ExItemObj areaCode = (ExItemObj)children.get(i);
            checkbox.append("<input type='checkbox' name='").append(name);
            // Each id joins the name with the item code, so checkboxes sharing a name stay
            // distinct as long as codes are unique.
            checkbox.append("' id='").append(name).append(areaCode.getFsItemCode());
            checkbox.append("' value='").append(areaCode.getFsItemCode()).append("' ");

            // The same extra HTML is added to every checkbox; disabled items are not filtered out
            // here.
            if (!AssertUtil.isEmpty(appendHTML)) {
                checkbox.append(appendHTML);
            }
            checkbox.append(">");
            checkbox.append(areaCode.getFsItemDesc());
            checkbox.append("</input>&nbsp;");
        }

        return checkbox.toString();
    }

    /**
     * 获取字典树的<OPTION></OPTION>或<OPTGROUP></OPTGROUP>标签结构的递规方法
     *
     * @param _itemObj  字典项
     * @param _sb       输出结果对象
     * @param _default  下拉列表中默认值
     * @param _level    字典级数
     * @param _after    选项文字之前的填充字符
     */
    public static void getOption(ExItemObj _itemObj, StringBuilder _sb, String _default, int _level, String _after) {
        //不显示无效的字典项
        if (!_itemObj.isDisabled()) {
            //当级数不够或者没有子项时，用<option>显示在下拉菜单中
            if ((_level == LEVEL_MAX || _level > 0) && _itemObj.hasChild()) {
                // An item becomes a group only while depth remains (LEVEL_MAX or above 0) and it
                // has children. Its label is the padding plus its description passed through
                // WebUtil.outString with 15.
                _sb.append("<OPTGROUP label='");
                _sb.append(_after).append(WebUtil.outString(_itemObj.getFsItemDesc(), 15));
                _sb.append("'>");
                List child = _itemObj.getChildren();

                for (Object aChild : child) {
                    // Each nesting adds "&nbsp;&nbsp;" in front of the padding, so items two
                    // groups deep are indented by four spaces. The level is decremented unless it
                    // is LEVEL_MAX.
                    getOption((ExItemObj)aChild, _sb, _default, (_level == LEVEL_MAX ? LEVEL_MAX : (_level - 1)),
                            "&nbsp;&nbsp;"
                            + _after);
                }
                _sb.append("</OPTGROUP>");
            }
            else {
                // Leaf items and items reached with no depth left both end up here, so only
                // options, never groups, carry the item code as value.
                _sb.append("<option value='");
                _sb.append(_itemObj.getFsItemCode());
                _sb.append("'");
                // An exact, case-sensitive match with _default marks the option; a null _default
                // marks nothing.
                if (_itemObj.getFsItemCode().equals(_default)) {
                    _sb.append(" selected='selected'");
                }
                _sb.append(">");
                _sb.append(_after).append(WebUtil.outString(_itemObj.getFsItemDesc(), 15));
                _sb.append("</option>");
            }
        }
    }

    /**
     * 获取字典树的<OPTION></OPTION>或<OPTGROUP></OPTGROUP>标签结构的递规方法
     *
     * @param _itemObj  字典项
     * @param _sb       输出结果对象
     * @param _default  下拉列表中默认值
     * @param _level    字典级数
     * @param _after    选项文字之前的填充字符
     */
    public static void getOptionWAP(ExItemObj _itemObj, StringBuilder _sb, String _default, int _level, String _after) {
        //不显示无效的字典项
        if (!_itemObj.isDisabled()) {
            //当级数不够或者没有子项时，用<option>显示在下拉菜单中
            if ((_level == LEVEL_MAX || _level > 0) && _itemObj.hasChild()) {
                // Mirrors getOption: the same group condition, label, padding and recursion.
                _sb.append("<OPTGROUP label='");
                _sb.append(_after).append(WebUtil.outString(_itemObj.getFsItemDesc(), 15));
                _sb.append("'>");
                List child = _itemObj.getChildren();

                for (Object aChild : child) {
                    getOptionWAP((ExItemObj)aChild, _sb, _default, (_level == LEVEL_MAX ? LEVEL_MAX : (_level - 1)),
                            "&nbsp;&nbsp;" + _after);
                }
                _sb.append("</OPTGROUP>");
            }
            else {
                // The option is built without a selected attribute, because the WAP select carries
                // the chosen value on its own tag.
                _sb.append("<option value='");
                _sb.append(_itemObj.getFsItemCode());
                _sb.append("'");
                _sb.append(">");
                _sb.append(_after).append(WebUtil.outString(_itemObj.getFsItemDesc(), 15));
                _sb.append("</option>");
            }
        }
    }

    /**
     * 通过字典类型和一组字典ID，取其中文生成HTML下拉菜单结构
     *
     * @param _name      下拉列表名称
     * @param _typeID    字典类型ID
     * @param _codes     字典CODE集合
     * @param _default   下拉列表默认选项
     * @param _allowEmpty  是否允许空选项
     * @param _emptyText 空选择项文字
     * @param _appendHTML  其他附加HTML内容
     */
    public static String getSelectByCodes(String _name, String _typeID, String[] _codes, String _default, String _appendHTML,
                                          boolean _allowEmpty, String _emptyText) throws BaseException {

        // An empty type id or an empty code array throws before any output is built.
        if (AssertUtil.isEmpty(_typeID) || AssertUtil.isEmpty(_codes)) {
            throw new IllegalArgumentException("试图取得一批字典ID对应值的下拉选框时发生错误：传入的参数不完整");
        }
        if (_codes.length < 1) {
            throw new IllegalArgumentException("试图取得一批字典ID对应值的下拉选框时发生错误：传入的ID集合为空");
        }

        StringBuilder select = new StringBuilder("<select name='");
        select.append(_name).append("' ");
        if (!AssertUtil.isEmpty(_appendHTML)) {
            select.append(_appendHTML);
        }
        select.append(">");

        if (_allowEmpty) {
            select.append("<option value=''>").append(_emptyText == null ? "" : _emptyText).append("</option>");
        }

        // Options follow the order of _codes, and every code is looked up with getItem. Disabled
        // items are not skipped, and descriptions are written in full with no outString call.
        for (String code : _codes) {
            ExItemObj dictItem = DictOperater.getItem(_typeID, code);
            select.append("<option value=\"");
            select.append(dictItem.getFsItemCode()).append("\"");
            // The match marks the option with selected='true'; if codes repeat, every matching
            // option is marked.
            if (dictItem.getFsItemCode().equals(_default)) {
                select.append(" selected='true'");
            }
            select.append(">");
            select.append(dictItem.getFsItemDesc()).append("</option>");
        }

        select.append("</select>");
        return select.toString();
    }

    /**
     * 通过字典类型和一组字典ID，取其中文生成HTML下拉菜单结构
     *
     * @param _name      下拉列表名称
     * @param _typeID    字典类型ID
     * @param _codes     字典CODE集合
     * @param _default   下拉列表默认选项
     * @param _allowEmpty  是否允许空选项
     * @param _emptyText 空选择项文字
     * @param _appendHTML  其他附加HTML内容
     */
    public static String getSelectByCodesWAP(String _name, String _typeID, String[] _codes, String _default, String _appendHTML,
                                             boolean _allowEmpty, String _emptyText) throws BaseException {

        // The same argument checks as getSelectByCodes.
        if (AssertUtil.isEmpty(_typeID) || AssertUtil.isEmpty(_codes)) {
            throw new IllegalArgumentException("试图取得一批字典ID对应值的下拉选框时发生错误：传入的参数不完整");
        }
        if (_codes.length < 1) {
            throw new IllegalArgumentException("试图取得一批字典ID对应值的下拉选框时发生错误：传入的ID集合为空");
        }

        StringBuilder select = new StringBuilder("<select name='");
        select.append(_name).append("' ");
        if (!AssertUtil.isEmpty(_appendHTML)) {
            select.append(_appendHTML);
        }

        // The first pass only decides the value attribute on the select tag; every code is looked
        // up again in the second pass.
        for (String code : _codes) {
            ExItemObj dictItem = DictOperater.getItem(_typeID, code);
            if (dictItem.getFsItemCode().equals(_default)) {
                select.append(" value='").append(_default).append("'");
            }
        }
        select.append(">");


        if (_allowEmpty) {
            select.append("<option value=''>").append(_emptyText == null ? "" : _emptyText).append("</option>");
        }

        // Options are written in _codes order with no selected marker.
        for (String code : _codes) {
            ExItemObj dictItem = DictOperater.getItem(_typeID, code);
            select.append("<option value=\"");
            select.append(dictItem.getFsItemCode()).append("\"");
            select.append(">");
            select.append(dictItem.getFsItemDesc()).append("</option>");
        }

        select.append("</select>");
        return select.toString();
    }
}
