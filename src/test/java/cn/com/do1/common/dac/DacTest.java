package cn.com.do1.common.dac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.support.TransactionTemplate;

import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

public class DacTest {

	/** QuickDAC: SQLBuilder insert/update/count, named-parameter search and MySQL paging via PagerHelper/PageQuery */
	@Test
	public void quickDacCrudCountAndPaging() throws Throwable {
		Connection conn = H2.connect("quick");
		QuickDAC dac = new QuickDAC(conn);
		try {
			dac.executeSql(DemoPO.DDL);
			dac.insertData(new DemoPO("u1", "ann", 1.5f, true));
			dac.insertData(new DemoPO("u2", "bob", 2.5f, false));
			dac.insertData(new DemoPO("u3", "cat", 3.5f, true));
			DemoPO bob = new DemoPO("u2", "bobby", null, null);
			dac.updateData(bob, false);

			dac.preparedSql("select count(1) from demo_user where enabled=:enabled");
			dac.setPreValue("enabled", (Object) Boolean.TRUE);
			assertEquals(2, dac.executeCount());

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userName", "bobby");
			params.put("amount", null);
			List<DemoPO> found = dac.searchByField(DemoPO.class,
					"select * from demo_user where user_name=:userName and amount=:amount", params);
			assertEquals(1, found.size());
			assertEquals(2.5f, found.get(0).getAmount(), 0.001);
			assertFalse(found.get(0).getEnabled());

			MockHttpServletRequest request = new MockHttpServletRequest();
			request.setParameter("dispatcher", "dispatcher");
			request.setParameter("currentPage", "2");
			Pager pager = PagerHelper.getPager(request);
			pager.setPageSize(2);
			dac.pageSearchByField(DemoPO.class, new String[] { "enabled" }, new Object[] { null }, null, pager);
			assertEquals(3, pager.getTotalRows());
			assertEquals(2, pager.getTotalPages());
			assertEquals(1, pager.getPageData().size());
			assertEquals("cat", ((DemoPO) pager.get(0)).getUserName());
		} finally {
			dac.destory();
		}
	}

	/** SupportDAC inside a Spring transaction: map batch, PO batch, and paging with count/data SQL */
	@Test
	public void supportDacBatchAndPagingInTransaction() throws Throwable {
		SingleConnectionDataSource ds = new SingleConnectionDataSource(H2.connect("support"), true);
		final SupportDAC dac = new SupportDAC();
		dac.setDataSource(ds);
		Pager pager = new TransactionTemplate(new DataSourceTransactionManager(ds)).execute(status -> {
			try {
				dac.executeSql(DemoPO.DDL);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (String id : new String[] { "a1", "a2" }) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("id", id);
					row.put("name", "n" + id);
					rows.add(row);
				}
				dac.execBatch("insert into demo_user(user_id,user_name) values(:id,:name)", rows);
				dac.execBatchInsert(Arrays.<IBaseDBVO> asList(new DemoPO("b1", "x", 1f, true), new DemoPO("b2", "y", 2f, false)));
				// 各行的空字段不同：每行按自己的字段更新
				dac.execBatchUpdate(Arrays.<IBaseDBVO> asList(new DemoPO("b1", "x", 9f, null), new DemoPO("b2", null, null, null)));
				dac.preparedSql("select user_name from demo_user where user_id='b2'");
				assertEquals("y", dac.executeScalar(String.class));

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("ids", new Object[] { "a1", "a2", "b1" });
				params.put("name", null);
				return dac.pageSearchByField(DemoPO.class,
						"select count(1) from demo_user where user_id in (:ids) and user_name=:name",
						"select * from demo_user where user_id in (:ids) and user_name=:name order by user_id", params, new Pager(2));
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(3, pager.getTotalRows());
		assertEquals(2, pager.getPageData().size());
		assertEquals("na1", ((DemoPO) pager.get(0)).getUserName());
	}

	/** Rules the DACs rest on: count SQL, where-pruning, in-list expansion, and the empty batch */
	@Test
	public void sqlRules() throws Throwable {
		assertEquals("select count(1) ct from t where x in (select y from z)",
				SQLBuilder.buildCoundSQL("select a,b from t where x in (select y from z)"));
		assertEquals("SELECT count(1) ct FROM t", SQLBuilder.buildCoundSQL("SELECT a FROM t"));
		assertEquals("insert into demo_user(USER_ID,USER_NAME,AMOUNT,ENABLED,CREATE_TIME) values(:userId,:userName,:amount,:enabled,:createTime)",
				SQLBuilder.buildInsertSQL(new DemoPO()));
		assertEquals("update demo_user set USER_ID=:userId,USER_NAME=:userName,CREATE_TIME=:createTime where USER_ID=:userId",
				SQLBuilder.buildUpdateSQL(new DemoPO("u", "n", null, null), false));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("a", 1);
		params.put("b", null);
		String sql = "select * from t where x=:a and y=:b";
		assertEquals("select * from t where x=:a ", new QuickDAC((Connection) null).buildSqlByField(sql, params, true));
		params.remove("a");
		params.put("b", 2);
		assertEquals("select * from t where  y=:b", new QuickDAC((Connection) null).buildSqlByField(sql, params, true));
		params.put("ids", new Object[] { 1, 2 });
		String in = SupportDAC.buildSqlByField("select * from t where id in (:ids)", params, true);
		assertTrue(in, in.contains("in (:ids0,:ids1)"));
		assertEquals(2, params.get("ids1"));

		try {
			new SupportDAC().execBatchInsert(new ArrayList<IBaseDBVO>());
			fail();
		} catch (DACException e) {
			// 空批处理：报DACException，而不是finally里的空指针
		}
	}
}
