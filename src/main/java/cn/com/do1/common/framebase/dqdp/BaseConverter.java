/*
 * Wraps a fresh instance of the given class in a JDK dynamic proxy that forwards every call to
 * that instance, and reformats the result of getter calls whose derived field name has a
 * registered pattern. invoke reads ruleMap on each call, so rules added with addRule after
 * getTargetObj still apply to proxies already handed out. The proxy implements only the interfaces
 * the target's class declares directly, so callers must use it through one of those.
 */
package cn.com.do1.common.framebase.dqdp;

import cn.com.do1.common.util.DateUtil;
import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.common.util.reflation.ClassUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 按字段规则格式化 get 方法返回值的代理转换器
 * 
 */
public abstract class BaseConverter<T> implements InvocationHandler {

	/**
	 * Keys are field names in the form invoke derives from getter names; values are date or number
	 * patterns.
	 */
	Map<String, String> ruleMap = new HashMap<String, String>();

	protected T obj;

	public BaseConverter(Class<? extends T> clz)
			throws IllegalAccessException, InstantiationException {
		// Needs an accessible no-argument constructor; this instance is the target that every
		// proxied call runs on.
		obj = clz.newInstance();
	}

	/**
	 * 获得目标对象
	 * 
	 * @return 目标对象的代理
	 */
	public <Z extends T> Z getTargetObj() {
		Object tempObj = Proxy.newProxyInstance(obj.getClass().getClassLoader(),
				obj.getClass().getInterfaces(), this);
		return (Z) tempObj;
	}

	/**
	 * 增加特定的转换规则
	 * 
	 * @param fieldName
	 *            目标对象字段名
	 * @param format
	 *            装换规则
	 */
	public void addRule(String fieldName, String format) {
		ruleMap.put(fieldName, format);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object o = null;

		String methodName = method.getName();
		// 如果是 get开头
		if (method.getName().indexOf("get") == 0) {
			// The field name is the text after "get" passed through StringUtil.smallFirstChar,
			// e.g. getBirthDay starts from "BirthDay".
			String fieldName = StringUtil.smallFirstChar(methodName.substring(3,
					methodName.length()));
			if (!ruleMap.containsKey(fieldName)) {
				o = method.invoke(obj, args);
			} else {
				String formatPatn = ruleMap.get(fieldName);

				Class fieldClz = ClassUtil.getField(obj.getClass(), fieldName)
						.getType();

				if (ClassTypeUtil.isData(fieldClz)) {
					// For a date field the caller receives the String produced by DateUtil.format
					// instead of the Date.
					o = DateUtil.format((Date) method.invoke(obj, args),
							formatPatn);
				} else if (ClassTypeUtil.isNumberType(fieldClz)) {
					// E.g. pattern "#,##0.00" with value 1234.5 gives "1,234.50"; a null value
					// stays null.
					NumberFormat format = new DecimalFormat(formatPatn);
					Object value = method.invoke(obj, args);
					o = value == null ? null : format.format(value);
				} else {
					// A rule on a field that is neither a date nor a number is ignored.
					o = method.invoke(obj, args);
				}
			}
		} else {
			// Calls whose names do not start with "get" pass straight through unchanged.
			o = method.invoke(obj, args);
		}

		return o;
	}

}
