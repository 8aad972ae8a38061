/*
 * Enum of three constants, INSERT, UPDATE and DEL, with no fields or methods.
 */
package cn.com.do1.common.annotation.po;

public enum RuleAction {
    INSERT, UPDATE, DEL
}
