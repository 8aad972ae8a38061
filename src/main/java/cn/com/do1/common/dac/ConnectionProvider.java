/*
 * Supplies JDBC connections from one lazily created singleton that loads application.properties
 * from the classpath into static fields. getConnection first looks up a container DataSource
 * through JNDI, then builds a commons-dbcp pool from the same properties, and finally opens a
 * plain DriverManager connection. A DataSource obtained on the way is cached in a static field and
 * reused on later calls. getInstance and getConnection are both synchronized, so first-time setup
 * and every connection request run one thread at a time.
 */
package cn.com.do1.common.dac;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

public class ConnectionProvider {

	/**
	 * Classpath resource holding the jdbc.* and database.* keys read by configure and
	 * setupDataSource.
	 */
	private final static String PFILE = "application.properties";

	private static String driver = null;

	/**
	 * Cached data source; once it is non-null, getConnection skips the JNDI lookup and pool setup
	 * and borrows from it directly.
	 */
	private static DataSource ds = null;

	private static String pass = null;

	private static String url = null;

	private static String user = null;

	private static final Logger log = Logger.getLogger(ConnectionProvider.class);

	private static ConnectionProvider provider = null;

	/**
	 * Static, so the properties loaded by the single instance are the same ones the static
	 * setupDataSource reads.
	 */
	private static Properties props = new Properties();

	/**
	 * 单例模式
	 */
	private ConnectionProvider() {
		configure();
	}

	/**
	 * Lazy creation under the class lock means configure runs at most once, even when several
	 * threads call this first at the same time.
	 */
	public synchronized static ConnectionProvider getInstance() {
		if(provider == null) {
			provider = new ConnectionProvider();
		}
		return provider;
	}

	/**
	 * 从类路径下的配置文件 PFILE 读取数据库连接参数
	 */
	private void configure() {
		try {
			// If the resource is absent, getResourceAsStream returns null and load throws; the
			// exception is only printed, so props stays empty and the check below logs a missing
			// driver.
			props.load(Thread.currentThread().getContextClassLoader().getResourceAsStream(PFILE));
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("读取数据库连接配置参数失败： " + ex.getMessage());
		}
		// driver, url, user and pass are filled only when both driver class and URL are present;
		// otherwise all four stay null and the DriverManager fallback fails.
		if(props.get("jdbc.driverClassName") == null) {
			String msg = "database driver is missing";
			log.error(msg);
		}
		else if(props.get("jdbc.url") == null) {
			String msg = "database URL is missing";
			log.error(msg);
		}
		else{
			url = (String) props.get("jdbc.url");
			driver = (String) props.get("jdbc.driverClassName");
			user = (String) props.get("jdbc.username");
			pass = (String) props.get("jdbc.password");
			log.info("url="+url);
			log.info("driver="+driver);
			log.info("user="+user);
			log.info("pass=******");
		}
	}

	/**
	 * 返回数据库连接对象
	 *
	 * @return 数据库连接
	 */
	public synchronized Connection getConnection() {
		// 依次尝试容器连接池、配置文件连接池，均失败时使用普通连接
		if(ds == null) {
			try {
				log.info("使用应用服务器提供的连接池:尝试从WEB容器中上下文获取连接...");
				// ds is assigned before getConnection is called, so a JNDI source that is found
				// but fails to connect stays cached unless the pool setup below replaces it.
				ds = (DataSource) new InitialContext().lookup("java:/comp/env/ZSDY");
				return ds.getConnection();
			}
			catch(NamingException ex) {
				log.info("无法使用应用服务器提供的连接池，从WEB容器中上下文获取连接失败:" + ex.getMessage());
			}
			catch(SQLException ex) {
				log.info("无法使用应用服务器提供的连接池，，从WEB容器中上下文获取连接失败:" + ex.getMessage());
			}

			// Reached when the JNDI lookup or its first connection fails; a missing or non-numeric
			// database.maxconn or database.minconn makes parseInt throw inside setupDataSource,
			// which falls through to DriverManager.
			try {
				log.info("使用应用服务器提供的连接池:从配置文件获取连接来初始化数据库连接池...");
				ds = setupDataSource();
				return ds.getConnection();
			}
			catch(Exception ex) {
				log.info("使用应用服务器提供的连接池:从配置文件获取连接来初始化数据库连接池失败:" + ex.getMessage());
			}

		}
		else {
			try {
				// With a source already cached, a failed borrow tries no other source and goes
				// straight to a plain connection below.
				return ds.getConnection();
			}
			catch(SQLException ex) {
				log.info("申请连接池中的连接失败:" + ex.getMessage());
			}
		}

		log.info("---------------use base db connection----------------");
		Connection connection;
		try {
			log.info("普通数据库连接将被使用...");
			// Loading the driver class lets it register itself with DriverManager before
			// getConnection is called.
			Class.forName(driver).newInstance();
			connection = DriverManager.getConnection(url, user, pass);
		}
		catch(Exception ex) {
			log.info("获取数据库连接失败： " + ex.getMessage());
			// When every route fails, callers get null rather than an exception.
			connection = null;
		}
		return connection;
	}

	/**
	 * 根据配置参数创建数据库连接池
	 *
	 * @return 连接池数据源
	 */
	private static DataSource setupDataSource() {
		BasicDataSource ds = new BasicDataSource();
		// database.minconn sets both initial size and max idle; for example, minconn=5 and
		// maxconn=20 starts with 5 connections, keeps up to 5 idle and allows 20 active at once.
		ds.setMaxActive(Integer.parseInt(props.getProperty("database.maxconn")));
		ds.setDriverClassName(props.getProperty("jdbc.driverClassName"));
		ds.setUsername(props.getProperty("jdbc.username"));
		ds.setPassword(props.getProperty("jdbc.password"));
		ds.setUrl(props.getProperty("jdbc.url"));
		ds.setInitialSize(Integer.parseInt(props.getProperty("database.minconn")));
		ds.setMaxIdle(Integer.parseInt(props.getProperty("database.minconn")));
		ds.setPoolPreparedStatements(Boolean.parseBoolean(props.getProperty("database.poolPreparedStatements")));
		// Idle connections are checked with select 1 on each evictor run, and the evictor runs
		// every 1000*60*10 = 600000 ms, that is ten minutes.
		ds.setValidationQuery("select 1");
		ds.setTestWhileIdle(true);
		ds.setTimeBetweenEvictionRunsMillis(1000 * 60 * 10);
		return ds;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}

	/**
	 * Manual check: loads the configuration, builds a pool without keeping it, and runs select 1
	 * through QuickDAC's executeSql.
	 */
	public static void main(String[] args) throws SQLException {
		ConnectionProvider.getInstance();
		setupDataSource();
		new QuickDAC().executeSql("select 1");
		System.out.println("a");
	}

}
