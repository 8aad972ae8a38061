/*
 * SQL fragments form a singly linked chain. getSql renders one fragment with the subclass's
 * parseSQL, then recurses into the next one with the same condition object. For a chain A→B→C the
 * result is parseSQL(A)+parseSQL(B)+parseSQL(C). The body type defaults to NORMOR.
 */
package cn.com.do1.common.dac.sqlmap;

import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * SQL内的片段，每个片段都知道SQL对象片段栈中的下一个片段
 * 
 */
public abstract class SqlSection {
	/**
	 * 下个片段
	 */
	private SqlSection nextSection;

	/**
	 * 片段类型
	 */
	private SqlSectionBodyType bodyType = SqlSectionBodyType.NORMOR;

	public SqlSection getNextSection() {
		return nextSection;
	}

	public void setNextSection(SqlSection nextSection) {
		this.nextSection = nextSection;
	}

	/**
	 * 获取SQL分片该分片的SQL字符串，若还有后续分片，递归获取…… 子类实现parseSQL
	 * 
	 * @param condtion
	 *            需要判断的条件
	 * @return 该分片的SQL字符串
	 */
	public String getSql(Object condtion) {
		StringBuilder sql = new StringBuilder();
		sql.append(parseSQL(condtion));
		// The recursion stops only at a null next section, so a chain that loops back on itself
		// never returns.
		return nextSection != null ? sql.append(nextSection.getSql(condtion)).toString() : sql.toString();
	}

	/**
	 * 获取正文部分SQL语句
	 */
	protected abstract String parseSQL(Object condtion);

	public SqlSectionBodyType getBodyType() {
		return bodyType;
	}

	/**
	 * 获取表达式解析用上下文
	 * 
	 * @param condtion
	 *            判断条件
	 * @return 表达式解析用上下文
	 */
	protected StandardEvaluationContext getConditionContext(Object condtion) {
		// The condition becomes the SpEL root object, so property names in expressions resolve
		// against it.
		StandardEvaluationContext spelContext = new StandardEvaluationContext(condtion);
		return spelContext;
	}

	public void setBodyType(SqlSectionBodyType bodyType) {
		this.bodyType = bodyType;
	}
}
