/*
 * Collects request parameters for a data source, either as fixed values set directly or as values
 * read from bound views of the activity. synParam must run before a request: it reads view-bound
 * values, checks them against any rule and copies them into the parameter map, encrypted by the
 * security provider if one is set. requestSource, left to subclasses, then performs the request.
 * Validation failures surface as ValidatorException carrying the user-facing message.
 */
package cn.com.do1.dqdp.android.data;

import android.view.View;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.common.IReqSecurity;
import cn.com.do1.dqdp.android.common.ViewHelper;
import cn.com.do1.dqdp.android.control.BaseActivity;
import cn.com.do1.dqdp.android.exception.BaseException;
import cn.com.do1.dqdp.android.exception.ParamErrException;
import cn.com.do1.dqdp.android.exception.ValidatorException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查询数据源
 * 
 * 主要的任务就是将界面或程序数据与请求参数进行绑定<br>
 * 
 */
public abstract class BaseDataSource {
	private Map<String, Object> param = new ConcurrentHashMap<String, Object>();
	/**
	 * Maps parameter name to view id; only these entries are read and validated by synParam.
	 */
	private Map<String, Integer> viewMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * 验证元素的规则，长度为3，依次为：是否允许为空，正则表达式，绑定名
	 */
	private Map<String, String[]> validMap = new ConcurrentHashMap<String, String[]>();
	private BaseActivity activity;
	private IReqSecurity security;
	private String id;

	public BaseDataSource(String id, BaseActivity activity) {
		super();
		this.activity = activity;
		this.id = id;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}

	public void addParam(String key, Object value) {
		this.param.put(key, value);
	}

	public void synParam() throws BaseException, Exception {
		for (Map.Entry<String, Integer> viewEntity : viewMap.entrySet()) {
			// A failed check throws out of the loop, so entries handled earlier stay written to
			// param and later ones are not.
			View view = activity.findViewById(viewEntity.getValue());
			Object value = ViewHelper.getValue(view, activity);
			valid(view, viewEntity.getKey(), value);
			// A null view value leaves any earlier value for that key in place; with a provider
			// set, the value's text is passed through secValue.
			if (value != null)
				param.put(viewEntity.getKey(), (security != null ? security.secValue(value.toString()) : value));
		}
	}

	private void valid(View view, String key, Object value) throws ValidatorException {
		String[] validRule = validMap.get(key);
		// Parameters bound without a rule pass unchecked.
		if (validRule == null)
			return;

		// 验证
		if ("false".equals(validRule[0]) && AssertUtil.isEmpty(value)) {
			appendErrMsg(view, validRule[2].startsWith(":") ? validRule[2].substring(1, validRule[2].length())
					: validRule[2] + "不可为空");
			return;
		}

		Pattern p;
		Matcher m;
		// The pattern applies only to non-empty values and must match the whole text, so an empty
		// value under allowNull passes without the format check.
		if (!AssertUtil.isEmpty(validRule[1]) && !AssertUtil.isEmpty(value)) {
			p = Pattern.compile(validRule[1]);
			m = p.matcher(value.toString());
			// 判断整个字符串是否与正则表达式匹配
			if (!m.matches()) {
				appendErrMsg(view, validRule[2].startsWith(":") ? validRule[2].substring(1, validRule[2].length())
						: validRule[2] + "格式错误");
				return;
			}
		}
	}

	private void appendErrMsg(View view, String msg) throws ValidatorException {
		// Raises the message to the caller of synParam as a ValidatorException.
		throw new ValidatorException(msg);
	}

	/**
	 * 绑定请求参数<br>
	 * 
	 * 此方法绑定的值是R对界面的引用，如果ID不包含在R中，请用bindParam(String,String)方法<br>
	 * 
	 * @param paramName
	 * @param viewName
	 */
	public void bindParam(String paramName, int viewName) {
		this.viewMap.put(paramName, viewName);
	}

	/**
	 * 一对值分别作为key和value绑定
	 * 
	 * @param key
	 * @param value
	 */
	public void batchBindParams(String key[], String value[]) {
		int i = 0;
		// Iterates over key, so value must be at least as long; value[i] is stored as a fixed
		// parameter for key[i].
		for (String paramKey : key) {
			bindParam(paramKey, value[i]);
			++i;
		}
	}

	/**
	 * 绑定请求参数,<br>
	 * 只接收String类型的key和值
	 * 
	 * 无法进行界面直接绑定，如果要绑定请用bindParam(String,int)
	 * 
	 * @param key
	 * @param value
	 */
	public void bindParam(String key, String value) {
		// Goes straight into param, so it is not read from a view, validated or encrypted. A view
		// binding under the same key overwrites it whenever the view holds a non-null value.
		param.put(key, value);
	}

	/**
	 * 批量绑定参数名与界面元素ID，两个数组一一对应<br>
	 * 
	 * @param paramNames
	 * @param viewIds
	 * @throws ParamErrException
	 */
	public void batchBindParam(String[] paramNames, int[] viewIds) throws ParamErrException {
		if (paramNames.length != viewIds.length) {
			throw new ParamErrException("");
		}
		for (int i = 0; i < paramNames.length; ++i) {
			bindParam(paramNames[i], viewIds[i]);
		}
	}

	/**
	 * 绑定界面参数并设置校验规则
	 * 
	 * @param paramName
	 * @param viewName
	 * @param allowNull
	 *            是否允许为空
	 * @param format
	 *            格式
	 * @param showName
	 *            显示提示信息（校验未通过时提示）
	 */
	public void bindParam(String paramName, int viewName, boolean allowNull, String format, String showName) {
		bindParam(paramName, viewName);
		// Rule layout is allowNull as "true" or "false" text, then the regex, then the display
		// name, read by index in valid.
		validMap.put(paramName, new String[] { allowNull ? "true" : "false", format, showName });
	}

	/**
	 * 参数加密
	 * 
	 * @param provider
	 */
	public void bindSecurityProvider(IReqSecurity provider) {
		this.security = provider;
	}

	public IReqSecurity getSecurityProvider() {
		return this.security;
	}
	
	/**
	 * 请求数据源，数据源有很多类型，同构请求的返回类型也不同。
	 * 
	 * @return
	 */
	public abstract Object requestSource();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
