/*
 * Marked with RegContainer for ISpEL, but reg leaves its arguments unused. main is a standalone
 * demo that evaluates a SpEL expression calling a static DateUtil method and prints the result.
 */
package cn.com.do1.common.framebase.spring;

import cn.com.do1.common.annotation.reger.RegContainer;
import cn.com.do1.common.framebase.dqdp.IRegeContainer;

import java.util.Date;

import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

@RegContainer(value = ISpEL.class)
public class SpELContainer implements IRegeContainer {
    @Override
    public void reg(String name, Class regClz) throws IllegalAccessException, InstantiationException {

    }
	
	public static void main(String[] args){
		ExpressionParser parser = new SpelExpressionParser();
	    StandardEvaluationContext spelContext = new StandardEvaluationContext(new Date());
	    spelContext.setVariable("data", new Date());
	    // toString() runs on the root Date; the "data" variable set above is not referenced by the
	    // expression.
	    String randomPhrase = parser.parseExpression("{T(cn.com.do1.common.util.DateUtil).formartDateTime(toString())}").getValue(spelContext, String.class);
	    System.out.println(randomPhrase);
	}
}
