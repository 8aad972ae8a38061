/*
 * Two constants, CONTENT and ELEMENT; ordinal() gives CONTENT 0 and ELEMENT 1.
 */
package cn.com.do1.common.annotation.xml;

public enum NodeType {
    CONTENT, ELEMENT;
}
