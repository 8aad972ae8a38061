package cn.com.do1.common.dac;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Test helper: an H2 database in MySQL mode whose connection reports "MySQL" as its product,
 * so the DAC's getDbType() pages it with MySQL's limit clause.
 */
public class H2 {
	public static Connection connect(String db) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + db + ";MODE=MySQL;DB_CLOSE_DELAY=-1", "sa", "");
		return (Connection) Proxy.newProxyInstance(H2.class.getClassLoader(), new Class[] { Connection.class },
				(p, m, a) -> {
					Object r = call(m, conn, a);
					if (!"getMetaData".equals(m.getName()))
						return r;
					return Proxy.newProxyInstance(H2.class.getClassLoader(), new Class[] { DatabaseMetaData.class },
							(p2, m2, a2) -> "getDatabaseProductName".equals(m2.getName()) ? "MySQL" : call(m2, r, a2));
				});
	}

	private static Object call(Method m, Object target, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
