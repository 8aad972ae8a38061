/*
 * Without @Retention it defaults to CLASS retention, so runtime reflection cannot read it.
 */
package cn.com.do1.common.annotation.po;

public @interface Rule {

    RuleAction actionType();
}
