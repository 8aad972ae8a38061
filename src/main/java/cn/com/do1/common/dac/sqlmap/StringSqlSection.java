/*
 * Holds a growable SQL text fragment and renders it by replacing each @{expression} with that SpEL
 * expression's value, evaluated against the condition's context.
 */
package cn.com.do1.common.dac.sqlmap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * 纯字符串的SQL片段
 */
public class StringSqlSection extends SqlSection {
	/**
	 * The reluctant .*? makes "@{a} and @{b}" two matches instead of one.
	 */
	private static Pattern expPat = Pattern.compile("@\\{(.*?)\\}");
	/**
	 * SQL正文
	 */
	private StringBuilder sqlBody = new StringBuilder();

	@Override
	protected String parseSQL(Object condtion) {
		String sql = sqlBody.toString();
		// 处理如@{表达式}这样定义的定义
		Matcher matcher = expPat.matcher(sql);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			// 表达式的值为null时与SpEL模板一样输出空串
			String value = new SpelExpressionParser().parseExpression(matcher.group(1)).getValue(getConditionContext(condtion), String.class);
			// quoteReplacement stops a $ or \ in the value from being read as a group reference.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * 构造函数
	 * 
	 * @param sql
	 *            初始SQL正文
	 */
	public StringSqlSection(String sql) {
		sqlBody.append(sql);
	}

	public StringBuilder getSqlBody() {
		return sqlBody;
	}

	public void setSqlBody(StringBuilder sqlBody) {
		this.sqlBody = sqlBody;
	}

	/**
	 * 叠加SQL语句片段
	 * 
	 * @param sqlTemp
	 *            SQL语句
	 */
	public void addSqlBody(String sqlTemp) {
		// The space keeps fragments apart: "select *" plus "from t" gives "select * from t".
		sqlBody.append(" ").append(sqlTemp);
	}
}
