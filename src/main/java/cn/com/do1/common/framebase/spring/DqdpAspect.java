/*
 * Around advice for every Spring bean whose name ends in DAO, rewriting arguments before the DAO
 * method runs. First, each parameter annotated with Security is replaced by the result of
 * evaluating that annotation's encode() SpEL expression, with the argument as root object. Then,
 * for each non-null argument, its fields that carry Security are rewritten in the same way in
 * place. Every result is converted to String. The call proceeds with the args array that
 * daoParamConvert read.
 */
package cn.com.do1.common.framebase.spring;

import cn.com.do1.common.annotation.po.Security;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.reflation.ClassUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

@Aspect
public class DqdpAspect {
    @Around("bean(*DAO)")
    public Object daoParamConvert(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        doSecurityParse(joinPoint);
        return joinPoint.proceed(args);
    }

    private void doSecurityParse(ProceedingJoinPoint joinPoint) throws IllegalAccessException {
        Object[] args = joinPoint.getArgs();
        Annotation[][] paramSecurity = ((MethodSignature) joinPoint.getSignature()).getMethod().getParameterAnnotations();
        if (paramSecurity != null) {
            for (int j = 0; j < paramSecurity.length; j++) {
                Annotation[] annotations = paramSecurity[j];
                for (Annotation annotation : annotations) {
                    // Empty arguments keep their value; the emptiness check runs once per
                    // annotation on the parameter.
                    if (!AssertUtil.isEmpty(args[j])) {
                        if (annotation instanceof Security) {
                            Security securityAnnotation = (Security) annotation;
                            ExpressionParser parser = new SpelExpressionParser();
                            StandardEvaluationContext spelContext = new StandardEvaluationContext(args[j]);
                            // For example, encode "toUpperCase()" with argument "abc" gives "ABC";
                            // a non-String parameter would now receive a String.
                            args[j] = parser.parseExpression(securityAnnotation.encode()).getValue(spelContext, String.class);
                        }
                    }
                }
            }
        }

        // This second pass also sees arguments already replaced in the first pass.
        for (Object arg : args) {
            if (arg != null) {
                List<Field> annotationField = ClassUtil.getFieldByAnnotation(arg.getClass(), true, new Class[]{Security.class});
                if (annotationField != null) {
                    for (Field field : annotationField) {
                        // Empty field values are skipped; a non-String field type makes field.set
                        // throw IllegalArgumentException once the value is a String.
                        if (!AssertUtil.isEmpty(field.get(arg))) {
                            Security securityAnnotation = field.getAnnotation(Security.class);
                            ExpressionParser parser = new SpelExpressionParser();
                            StandardEvaluationContext spelContext = new StandardEvaluationContext(field.get(arg));
                            field.set(arg, parser.parseExpression(securityAnnotation.encode()).getValue(spelContext, String.class));
                        }
                    }
                }
            }
        }
    }

}
