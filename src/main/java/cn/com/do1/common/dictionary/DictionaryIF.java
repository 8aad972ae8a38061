package cn.com.do1.common.dictionary;

import cn.com.do1.common.dictionary.exception.NoFoundDictException;

import java.util.Set;

/**
 * 字典接口
 */
public interface DictionaryIF {
    /**
     * 根据分类取得该分类字典的Set
     *
     * @param _class 字典分类
     * @return Set 该分类字典
     */
    public Set getDictionayByClass(String _class) throws
            NoFoundDictException;

    /**
     * 新建字典分类
     *
     * @param _className 新建字典的分类
     */
    public void addClass(String _className);

    /**
     * 根据代码取得描述
     *
     * @param _code 字典关键字
     * @return String 字典描述
     */
    public String getDescByCode(String _code) throws
            NoFoundDictException;

    /**
     * 根据描述取得代码
     *
     * @param _desc 字典关键描述
     * @return String 字典代码
     */
    public String getCodeByDesc(String _desc) throws
            NoFoundDictException;

    /**
     * 添加字典类型
     *
     * @param _classID 字典分类ID
     * @param _typeId 字典类型ID
     * @param _desc 字典类型描述
     */
    public void addType(String _classID, String _typeId, String _desc);

    /**
     * 添加字典项
     * @param _typeId 字典项加入类型的类型ID
     * @param _dictItem 字典项加入值
     * @param _dictDesc 字典项描述值
     * @param _parentCode 父项代码
     */
    public void addItem(String _typeId,String _dictItem, String _dictDesc, String _parentCode);

}
