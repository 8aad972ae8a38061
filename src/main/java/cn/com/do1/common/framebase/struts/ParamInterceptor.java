/*
 * Before a Struts2 action method runs, this interceptor normalizes request parameters on the value
 * stack. For methods marked with JSONOut, it also turns the outcome into a result code written as
 * JSON. It splits a comma-joined ids value, drops empty searchValue entries, and optionally
 * renames and converts them according to SearchValueTypes on the invoked method. Then it stamps a
 * start time and invokes the action. The action must be a BaseAction, and the method is looked up
 * with no parameter types.
 */
package cn.com.do1.common.framebase.struts;

import cn.com.do1.common.annotation.struts.JSONOut;
import cn.com.do1.common.annotation.struts.SearchValueType;
import cn.com.do1.common.annotation.struts.SearchValueTypes;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.DateUtil;
import cn.com.do1.common.util.reflation.BeanHelper;
import cn.com.do1.common.util.string.StringUtil;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.opensymphony.xwork2.util.ValueStack;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

public class ParamInterceptor extends AbstractInterceptor {
	static Logger log = Logger.getLogger(ParamInterceptor.class);
	public String intercept(ActionInvocation actionInvocation) throws Exception {
		ActionContext ctx = actionInvocation.getInvocationContext();
		ActionProxy proxy = actionInvocation.getProxy();
		String methodName = proxy.getMethod();
		// Only a public no-argument method matches; otherwise NoSuchMethodException propagates
		// before the action runs.
		Method actionMethod = actionInvocation.getAction().getClass()
				.getMethod(methodName);

		// 获取值栈
		ValueStack vs = ctx.getValueStack();

		//处理ids的字段
		checkIds(vs);
		// 获取searchValue
		Object value = vs.findValue("searchValue");

		Map<String, Object> newMap = new HashMap<String, Object>();
		if (value != null) {
			// 如果不为空
			Map searchMap = (Map) value;
			for (Object entry : searchMap.entrySet()) {
				//map中可能有request传过来的参数
				if(((Entry)entry).getValue() instanceof Object[]){
					// Request parameters arrive as arrays; a one-element array such as {"abc"} is
					// unwrapped to "abc", while longer arrays stay as they are.
					if(((Object[])((Entry)entry).getValue()).length==1){
						((Entry)entry).setValue(((Object[])((Entry)entry).getValue())[0]);
					}
				}
				// Entries that AssertUtil.isEmpty treats as empty are left out, so later steps see
				// only filled-in criteria.
				if (!AssertUtil.isEmpty(((Entry) entry).getValue()))
					newMap.put(((Entry) entry).getKey().toString(),
							((Entry) entry).getValue());
			}
			((Map) value).clear();
			vs.setValue("searchValue", newMap);
		}

		if (!newMap.isEmpty()) {
			SearchValueTypes searchAnnotations = actionMethod
					.getAnnotation(SearchValueTypes.class);
			if (searchAnnotations != null) {
				Map<String, Object> newMap1 = new HashMap<String, Object>();
				for (Object entry : newMap.entrySet()) {
					// With nameFormat "true", each key is passed through
					// BeanHelper.getOracleFieldName; otherwise it is copied unchanged.
					if ("true".equals(searchAnnotations.nameFormat())) {
						String nameV = BeanHelper
								.getOracleFieldName(((Entry) entry).getKey().toString());
						newMap1.put(nameV, ((Entry) entry).getValue());
					} else
						newMap1.put(((Entry) entry).getKey().toString(),
								((Entry) entry).getValue());

				}
				if (!newMap1.isEmpty()) {
					newMap.clear();
					newMap = newMap1;
					if (searchAnnotations.value() != null
							&& searchAnnotations.value().length > 0) {
						for (SearchValueType searchValue : searchAnnotations
								.value()) {

							String name;
							// The annotation's name gets the same conversion as the keys, so the
							// lookup matches the renamed map.
							if ("true".equals(searchAnnotations.nameFormat())) {
								name = BeanHelper
										.getOracleFieldName(searchValue.name());
							} else
								name = searchValue.name();
							Object mapObj = newMap.get(name);
							
							if (mapObj != null) {
								String formatPtn = searchValue.format();
								if ("date".equals(searchValue.type())) {
									if (AssertUtil.isEmpty(formatPtn)) {
										// A date without an explicit pattern is parsed as
										// yyyy-MM-dd HH:mm:ss.
										formatPtn ="yyyy-MM-dd HH:mm:ss";
									}
									newMap.put(name, DateUtil.parse(mapObj
											.toString(), formatPtn));
								} else if ("number".equals(searchValue.type())) {
									// The text must be numeric, e.g. "12.5" becomes BigDecimal
									// 12.5; other text makes the constructor throw.
									newMap.put(name, new BigDecimal(
											mapObj.toString()));
								} else {
									// Percent signs are stripped from the value before it fills
									// the pattern, so "%%%s%%" with "a%b" gives "%ab%"; without a
									// pattern the value is left as is.
									if(!AssertUtil.isEmpty(formatPtn))
									newMap.put(name, String.format(formatPtn,
											StringUtil.replace(mapObj.toString(), "%", "")));
								}
								
							}

						}
					}
					vs.setValue("searchValue", newMap);
				}
			}
		}

		


		String result = "";
		// 获取注解
		JSONOut jsonOut = actionMethod
				.getAnnotation(JSONOut.class);
		BaseAction action=(BaseAction)actionInvocation.getAction();
  	  action.setStartTime(System.currentTimeMillis());
		try {
			result = actionInvocation.invoke();
			// A success code is set only when the action has not already set its own result code.
			if (jsonOut != null
					&& AssertUtil.isEmpty(((BaseAction) actionInvocation
							.getAction()).getActionResultCode())) {

				action.setActionResult("0",
						jsonOut.catchException().successMsg());
			}
		} catch (Exception e) {

			log.error(e.getMessage(), e);
			if (jsonOut != null) {
				// A BaseException cause supplies its own code and message; other failures use the
				// annotation's errCode and faileMsg, and non-JSON methods rethrow.
				if (e.getCause() instanceof BaseException) {
					action.setActionResult(
							(BaseException) e.getCause());
				} else {
					action.setActionResult(jsonOut.catchException()
									.errCode(), jsonOut.catchException()
									.faileMsg());
				}
			} else {
				throw e;
			}
		}
		if (jsonOut != null) {
			action.doJsonOut();
		}

		if (jsonOut != null) {
			// A null result stops Struts from rendering a view, since doJsonOut has already
			// produced the response.
			result = null;
		}

		return result;
	}

	private void processSignlErro() {

	}
	/**
	 * If the first ids element contains a comma, it is split, so {"1,2,3"} becomes {"1","2","3"};
	 * any later elements are discarded.
	 */
	public static void checkIds(ValueStack vs) {
		// 将以逗号分隔的单个ids参数拆分为数组
		Object idsValue = vs.findValue("ids");
		if (idsValue != null) {
			idsValue = (String[]) idsValue;
			String[] ids = (String[]) idsValue;
			if (ids.length > 0 && ids[0].contains(",")) {
				vs.setValue("ids", StringUtil.splitString(ids[0], ","));
			}
		}
	}

}
