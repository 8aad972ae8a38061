/*
 * Looks up JNDI objects through an InitialContext built from one of six classpath property files,
 * chosen by an integer model code. Both getService overloads go through getContext. getContext
 * loads the chosen file into its static Properties the first time that object is found empty, then
 * reuses those properties on later calls. A new InitialContext is still created on every call. Any
 * model code outside the six constants raises IllegalParameterException.
 */
package cn.com.do1.common.util.ejb;

import cn.com.do1.common.exception.IllegalParameterException;

import java.io.IOException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *	Service Locator with cached JNDI properties.
 *
 *  EJB SessionBean, EntityBean 对象的查询
 */
public class ServiceLocator
{
	public static final int MODEL_DEFAULT	= 0;	// jndi.properties
	public static final int MODEL_PAY 		= 1;	// pay.jndi.properties
	public static final int MODEL_ACCOUNT 	= 2;	// account.jndi.properties
	public static final int MODEL_SHOP 	= 3;	// shop.jndi.properties
	public static final int MODEL_BOSS	= 4;	// boss/boss.jndi.properties
	public static final int MODEL_SMS	= 5;	// sms.jndi.properties

	/**
	 * One cache per model code, shared by all callers. Each stays empty until the first getContext
	 * call for its model, and a file that yields no entries is read again on every call, because
	 * emptiness is the only load guard.
	 */
	static Properties defalutProp = new Properties();
	static Properties payProp 		= new Properties();
	static Properties accountProp 	= new Properties();
	static Properties shopProp 	= new Properties();
	static Properties bossProp 	= new Properties();
	static Properties smsProp 	= new Properties();

	public static Object getService(String jndi, int model) throws NamingException, IOException, IllegalParameterException
	{
		InitialContext ctx = getContext(model);
		return ctx.lookup(jndi);
	}

	/**
	 * Same as getService(jndi, MODEL_DEFAULT), which reads jndi.properties.
	 */
	public static Object getService(String jndi) throws NamingException, IOException, IllegalParameterException
	{
		InitialContext ctx = getContext(MODEL_DEFAULT);
		return ctx.lookup(jndi);
	}

	public static InitialContext getContext(int model) throws IOException, IllegalParameterException, NamingException
	{
		InitialContext context = null;
		switch (model) {
		case MODEL_DEFAULT:
			// The file is found through the current thread's context class loader, so which copy
			// is loaded depends on the loader of the first calling thread.
			if(defalutProp.isEmpty())
				defalutProp.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("jndi.properties"));
			context = new InitialContext(defalutProp);
		break;
		case MODEL_PAY:
			if(payProp.isEmpty())
				payProp.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("pay.jndi.properties"));
			context = new InitialContext(payProp);
		break;
		case MODEL_ACCOUNT:
			if(accountProp.isEmpty())
				accountProp.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("account.jndi.properties"));
			context = new InitialContext(accountProp);
		break;
		case MODEL_SHOP:
			if(shopProp.isEmpty())
				shopProp.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("shop.jndi.properties"));
			context = new InitialContext(shopProp);
		break;
		case MODEL_BOSS:
			if(bossProp.isEmpty())
				bossProp.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("boss/boss.jndi.properties"));
			context = new InitialContext(bossProp);
		break;
		case MODEL_SMS:
			if(smsProp.isEmpty())
				smsProp.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("sms.jndi.properties"));
			context = new InitialContext(smsProp);
		break;
		default:
			// Any model code outside 0 to 5 ends here, before any file is read.
			throw new IllegalParameterException("","要查找的JNDI模块:" + model + "未定义!");
		}

		return context;
	}
}
