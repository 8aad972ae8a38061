/*
 * Picks one of two SQL fragments by evaluating the SpEL expression ifSpEL as a boolean against the
 * condition object, then lets the base getSql append this section's chained successors. The
 * constructor does not set ifSpEL, so setIfSpEL must be called before getSql.
 */
package cn.com.do1.common.dac.sqlmap;

import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * 条件SQL片段
 */
public class ConditionSqlSection  extends SqlSection {
	private SqlSection ifSql;
	private SqlSection elseSql;
	private String ifSpEL;

	/**
	 * 新建一个条件片段
	 * 
	 * @param ifSql
	 *            IF正确时的SQL片段
	 * @param elseSql
	 *            IF错误时的SQL片段
	 */
	public ConditionSqlSection(SqlSection ifSql, SqlSection elseSql) {
		this.ifSql = ifSql;
		this.elseSql = elseSql;
	}

	/**
	 * 判断条件是否成立
	 * 
	 * @param condtion
	 *            判断条件
	 * @return 判断结果
	 */
	private boolean isIf(Object condtion) {
		ExpressionParser parser = new SpelExpressionParser();
		StandardEvaluationContext spelContext = getConditionContext(condtion);
		// A new parser and context are built on every call, with the condition as the root object,
		// so ifSpEL reads the condition's properties directly.
		return parser.parseExpression(ifSpEL).getValue(spelContext, Boolean.class);
	}

	/**
	 * The chosen branch is rendered with getSql, so that branch's own chain is included too; with
	 * no else fragment a false condition yields "", and only this section's successors are then
	 * appended.
	 */
	@Override
	protected String parseSQL(Object condtion) {
		// 没有ELSE片段时条件不成立返回空串
		return isIf(condtion) ? ifSql.getSql(condtion) : (elseSql != null ? elseSql.getSql(condtion) : "");
	}

	public SqlSection getElseSql() {
		return elseSql;
	}

	public void setElseSql(SqlSection elseSql) {
		this.elseSql = elseSql;
	}

	public String getIfSpEL() {
		return ifSpEL;
	}

	public void setIfSpEL(String ifSpEL) {
		this.ifSpEL = ifSpEL;
	}

	public SqlSection getIfSql() {
		return ifSql;
	}

	public void setIfSql(SqlSection ifSql) {
		this.ifSql = ifSql;
	}
}
