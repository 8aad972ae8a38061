/*
 * Turns one configured SQL text into a linked chain of SqlSection objects. Each line is trimmed
 * with tabs turned into spaces. Lines starting with # are directives (#IF, #ELSE, #ENDIF), lines
 * starting with // and blank lines are dropped, and any other line is appended to currSection. The
 * stack holds the top-level sections in source order, and processEnd links each one to the next
 * and returns the first. Because currSection and the stack are instance state, a parser serves a
 * single statement.
 */
package cn.com.do1.common.dac.sqlmap;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.framebase.dqdp.ErrorCode;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.util.Stack;

/**
 * SQL分析器 将配置的SQL语句分析并产生相应的SQL片段
 * 
 */
public class SqlParser {
	/**
	 * 当前的正在迭加入SQL的SECTION
	 */
	private StringSqlSection currSection;
	/**
	 * SECTION栈
	 */
	private Stack<SqlSection> sqlSectionStack = new Stack<SqlSection>();


	/**
	 * 分析SQL语句
	 * 
	 * @param sql
	 *            配置的SQL语句
	 * @return 分析后的首个SQL片段
	 */
	public SqlSection parseSQL(String sql) throws BaseException{
		// Splits on "\n" only; a "\r" left by CRLF line endings is removed by the trim below.
		String[] mapedSQL = sql.split("\n");
		for (int i = 0; i < mapedSQL.length; i++) {
			String sqlTemp = StringUtil.replace(mapedSQL[i].trim(), "\t", " ").trim();
			if (sqlTemp.startsWith("#")) {
				// 该行是结构定义
				getSectionType(sqlTemp, sqlSectionStack);
			} else if (sqlTemp.startsWith("//") || AssertUtil.isEmpty(sqlTemp)) {
				// 备注或空行
				continue;
			} else {
				processSqlBody(sqlTemp);
			}
		}
		return processEnd(sqlSectionStack);
	}

	/**
	 * 处理栈，生成各个生成的SQL片段之间的关系
	 * 
	 * @param sqlSectionStack
	 *            生成好的片段栈
	 * @return 生成完毕的SQL片段
	 */
	private SqlSection processEnd(Stack<SqlSection> sqlSectionStack) {
		// For a stack of [text, condition, text] this links text to condition and condition to
		// text. A statement with no body lines and no directives leaves the stack empty, and
		// get(0) then throws.
		for (int i = 0; i < sqlSectionStack.size() - 1; i++) {
			if (i < sqlSectionStack.size() - 1) {
				sqlSectionStack.get(i).setNextSection(sqlSectionStack.get(i + 1));
			}
		}
		return sqlSectionStack.get(0);
	}

	/**
	 * 处理SQL语句实体部分
	 * 
	 * @param sqlTemp
	 *            SQL语句行
	 */
	private void processSqlBody(String sqlTemp) {
		// currSection is null at the start and after #ENDIF, so the next body line opens a new
		// plain section pushed after the condition.
		if (currSection == null) {
			// 还没有Section，新建一个
			StringSqlSection tempSqlSection = new StringSqlSection("");
			currSection = tempSqlSection;
			sqlSectionStack.push(tempSqlSection);
		}
		currSection.addSqlBody(sqlTemp);
	}

	/**
	 * 取得SQL片段的类型
	 * 
	 * @param sqlTemp
	 *            指令行
	 * @param sqlSectionStack
	 *            片段栈
	 * @return 片段类型
	 */
	private SqlSectionType getSectionType(String sqlTemp, Stack<SqlSection> sqlSectionStack) throws BaseException{
		SqlSectionType type;
		if (sqlTemp.startsWith("#IF ")) {
			// if指令
			ConditionSqlSection condSection = new ConditionSqlSection(null, null);
			StringSqlSection section = new StringSqlSection("");
			section.setBodyType(SqlSectionBodyType.IF);
			// Every "#IF " occurrence is removed, so "#IF name != null" stores "name != null".
			condSection.setIfSpEL(sqlTemp.replace("#IF ", ""));// 放入条件
			condSection.setIfSql(section);
			// An #IF inside an open #IF is pushed as a separate top-level entry, not nested.
			sqlSectionStack.push(condSection);
			// 设置当前片段
			currSection = section;
			type = SqlSectionType.CONDITION;
		} else if (sqlTemp.startsWith("#ELSE")) {
			// #ELSE requires a ConditionSqlSection on top of the stack, left by an earlier #IF;
			// the pop and push keep it in the same position.
			ConditionSqlSection condSection = (ConditionSqlSection) sqlSectionStack.pop();
			StringSqlSection section = new StringSqlSection("");
			section.setBodyType(SqlSectionBodyType.ELSE);
			condSection.setElseSql(section);
			sqlSectionStack.push(condSection);
			// 设置调当前片段
			currSection = section;
			type = SqlSectionType.CONDITION;
		} else if (sqlTemp.startsWith("#ENDIF")) {
			// Only clears the target; the condition section stays on the stack.
			currSection = null;
			type = SqlSectionType.STRING;
		} else {
			// 未判明的指令
			BaseException ex = new BaseException(String.valueOf(ErrorCode.ERR_DAC_NOCMD),"错误的指令:" + sqlTemp);
			throw ex;
		}
		return type;
	}
}
