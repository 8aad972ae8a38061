/*
 * Joins the servlet context, session lifecycle and session attribute listener contracts into one
 * type. The redeclared methods add no new signatures, so an implementation registered with a
 * servlet container gets startup and shutdown, session creation and destruction, and attribute
 * add, remove and replace events.
 */
package cn.com.do1.common.framebase.dqdp;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 
 * web应用启动侦听器，在web应用启动时完成对配置文件，连接池，缓存等初始化操作<br>
 * 
 */
public interface IAppListener extends ServletContextListener, HttpSessionListener, HttpSessionAttributeListener{
	public void attributeAdded(HttpSessionBindingEvent event);
	public void attributeRemoved(HttpSessionBindingEvent event);
	public void attributeReplaced(HttpSessionBindingEvent event);
	public void contextDestroyed(ServletContextEvent event);
	public void contextInitialized(ServletContextEvent event);
	public void sessionCreated(HttpSessionEvent event);
	public void sessionDestroyed(HttpSessionEvent event);	
}
