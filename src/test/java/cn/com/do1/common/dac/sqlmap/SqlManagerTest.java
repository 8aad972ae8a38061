package cn.com.do1.common.dac.sqlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import cn.com.do1.common.dac.DemoPO;
import cn.com.do1.common.dac.H2;
import cn.com.do1.common.exception.BaseException;

public class SqlManagerTest {

	/** A DAO's SQL comes from its SQL map (#IF/#ELSE/#ENDIF, @{SpEL}) and runs through the DAO */
	@Test
	public void templateSqlRunsThroughTheDao() throws Throwable {
		DemoDAO dao = new DemoDAO();
		dao.setDataSource(new SingleConnectionDataSource(H2.connect("sqlmap"), true));
		dao.executeSql(DemoPO.DDL);
		dao.insertData(new DemoPO("1", "amy", 1f, false));
		dao.insertData(new DemoPO("2", "bea", 2f, true));
		dao.insertData(new DemoPO("3", "abe", 3f, true));

		Map<String, Object> cond = new HashMap<String, Object>();
		cond.put("order", "user_id desc");
		String sql = dao.getSqlByID("search", cond);
		assertEquals(" select * from demo_user where 1=1 and enabled = true order by user_id desc", sql);
		assertEquals("abe", dao.searchByField(DemoPO.class, sql, null).get(0).getUserName());

		cond.put("name", "a%");
		sql = dao.getSqlByID("search", cond);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", "a%");
		List<DemoPO> list = dao.searchByField(DemoPO.class, sql, params);
		assertEquals(2, list.size());
		assertEquals("amy", list.get(1).getUserName());

		// no order given: @{} stands for an empty string
		cond.remove("order");
		assertEquals(" select * from demo_user where 1=1 and user_name like :name order by ", dao.getSqlByID("search", cond));

		try {
			dao.getSqlByID("nothing");
			fail();
		} catch (BaseException e) {
			assertEquals("100002001", e.getErrCode());
		}
	}
}
