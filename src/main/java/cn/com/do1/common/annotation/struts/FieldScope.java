/*
 * Three lowercase constants, so name() returns exactly param, request or session.
 */
package cn.com.do1.common.annotation.struts;

/**
 * 数据内容放入那个层次范围内的标识符
 *
 */
public enum FieldScope {
    param, request, session
}
