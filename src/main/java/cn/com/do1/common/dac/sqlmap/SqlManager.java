/*
 * Builds and caches, per class name, the SQL map read from an XML resource named after a class,
 * then overlaid by a same-named resource under sqlcustom/. getSqlMapByClass looks in the shared
 * static cache and, on a miss, calls parseClsSql. parseClsSql first recurses through the
 * superclasses below Object so that each of them gets its own cache entry. It then turns every
 * "sql" element into an id-to-section entry through SqlParser. A class with no base XML is not
 * cached and yields null.
 */
package cn.com.do1.common.dac.sqlmap;

import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import com.opensymphony.xwork2.util.ClassLoaderUtil;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * 管理SQL信息的管理器，将管理以XML形式存放的DAO SQL文件 并提供和Class对应的DAO操作
 */
public class SqlManager {
	private static Logger logger = Logger.getLogger(SqlManager.class);
	/**
	 * Keyed by Class.getName(); only classes whose base XML was found get an entry, so classes
	 * without one are searched again on every call.
	 */
	private static Map<String, SqlMap> sqlMap = new ConcurrentHashMap<String, SqlMap>(100);

	/**
	 * 获取传入类的SQL MAP信息
	 * 
	 * @param cls
	 *            传入想要获得SQL库的类
	 * @return SQL MAP信息
	 * @throws BaseException 
	 */
	public static SqlMap getSqlMapByClass(Class cls) throws BaseException, Exception {
		String clsName = cls.getName();
		logger.debug(String.format("获取%s的DAO配置缓存信息，现有情况是%s", clsName, sqlMap.containsKey(clsName)));
		SqlMap map;
		if (sqlMap.containsKey(clsName)) {
			map = sqlMap.get(clsName);
		} else {
			// Checks the cache again after taking the lock, before parsing.
			synchronized (cls.getName()) {
				if (sqlMap.containsKey(clsName)) {
					map = sqlMap.get(clsName);
				} else {
					map = parseClsSql(cls);
				}
			}
		}
		return map;
	}

	/**
	 * 分析Class中的SQL配置，并加入Cache
	 * 
	 * @param cls
	 *            类
	 * @return 分析后的SQLMAP配置
	 * @throws BaseException 
	 */
	private static SqlMap parseClsSql(Class cls) throws BaseException, Exception {
		// 如果有继承的父类要先继承
		if (cls.getSuperclass() != null && cls.getSuperclass() != Object.class) {
			// The result is ignored: the subclass map starts empty and holds only its own XML
			// entries, and this call just fills the cache for the superclass.
			parseClsSql(cls.getSuperclass());
		}
		// init
		String clsName = cls.getName();
		SqlMap tempSqlMap = new SqlMap();
		// 该类有本类的配置文件，加载本配置文件
		URL cfgURL = getCfgFile(cls, false);
		if (cfgURL != null) {
			JDomXMLUtil xmlUtil = new JDomXMLUtil(cfgURL);
			parseXmlSql(xmlUtil, tempSqlMap);
			// 再加载custom下的配置，进行复写
			cfgURL = getCfgFile(cls, true);
			if (cfgURL != null) {
				JDomXMLUtil xmlUtil1 = new JDomXMLUtil(cfgURL);
				// The custom file is parsed into the same map, so an id it repeats replaces the
				// base entry through addSql's put.
				parseXmlSql(xmlUtil1, tempSqlMap);
			}
			// XML已读完，直接缓存
			sqlMap.put(clsName, tempSqlMap);
		} else {
			// 没有找到配置文件，报警
			logger.info(String.format("找不到%s的DAO配置SQL信息", clsName));
			// Without a base XML the sqlcustom file is never searched and nothing is cached.
			tempSqlMap = null;
		}
		return tempSqlMap;
	}

	/**
	 * 
	 * 分析XML文件获取SQL语句
	 * 
	 * @param xmlUtil
	 *            XML文件
	 * @param tempSqlMap
	 *            SQL映射MAP
	 * @throws Exception
	 * @throws BaseException
	 */
	private static void parseXmlSql(JDomXMLUtil xmlUtil, SqlMap tempSqlMap) throws BaseException, Exception {
		Element[] sqlEles = xmlUtil.getElements("sql");
		for (Element sqlEle : sqlEles) {
			// A new SqlParser is used for each statement because the parser keeps per-statement
			// state; a later element with the same id overwrites an earlier one.
			tempSqlMap.addSql(sqlEle.getAttributeValue("id"), new SqlParser().parseSQL(sqlEle.getValue()));
		}
	}

	/**
	 * 获取XML配置文件
	 * 
	 * 
	 * @param cls
	 *            需要寻找的类
	 * @param isCustom
	 *            是否是自定义的，true则查找sqlcustom目录下的XML定义，否则在类路径下查找
	 * @return 配置文件的URL，找不到时为null
	 */
	private static URL getCfgFile(Class cls, boolean isCustom) {
		String clsName = cls.getName();
		logger.info(String.format("开始查找%s的DAO配置SQL信息", clsName));
		// For a class a.b.UserDao this looks up "a/b/UserDao.xml", or "sqlcustom/a/b/UserDao.xml"
		// when isCustom is true.
		return isCustom ? ClassLoaderUtil.getResource("sqlcustom/" + clsName.replaceAll("\\.", "/") + ".xml", cls)
				: ClassLoaderUtil.getResource(clsName.replaceAll("\\.", "/") + ".xml", cls);
	}
}
