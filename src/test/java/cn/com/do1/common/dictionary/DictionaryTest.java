package cn.com.do1.common.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import cn.com.do1.common.dictionary.servlet.Dict;
import cn.com.do1.common.dictionary.servlet.DictAdd;
import cn.com.do1.common.dictionary.vo.ExItemObj;

/** The dictionary on the table of dict/dictionary.sql, reached through application.properties (H2 for the tests). */
public class DictionaryTest {
	private static final String URL = "jdbc:h2:mem:dict;MODE=MySQL;DB_CLOSE_DELAY=-1";

	@BeforeClass
	public static void table() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "sa", ""); Statement st = conn.createStatement()) {
			st.execute(IOUtils.toString(DictionaryTest.class.getResourceAsStream("/dict/dictionary.sql"), StandardCharsets.UTF_8));
			st.execute("insert into dictionary values('1','sex','性别','1','男',null,'sys',0,'0'),"
					+ "('2','sex','性别','2','女',null,'sys',0,'0'),('3','area','地区','gd','广东',null,'sys',0,'0'),"
					+ "('4','area','地区','gz','广州','gd','sys',1,'0')");
		}
		DictUtil.dictXML.parseXML("<dict><class id='sys'><type name='sex' desc='性别'/>"
				+ "<type name='area' desc='地区'><item code='gd' desc='广东' uuid='3' status='0'/></type></class></dict>");
	}

	/** DictOperater/DictShow/DictUtil serve the table's items, level by level */
	@Test
	public void dictionaryServesTheTable() throws Throwable {
		assertEquals("男", DictOperater.getItemDesc("sex", "1"));
		assertEquals("2", DictOperater.getItemCode("sex", "女"));
		assertEquals("地区", DictOperater.getTypeDesc("area"));
		assertEquals("广州", ((ExItemObj) DictOperater.getItemByParent("area", "gd").get(0)).getFsItemDesc());
		assertEquals("'1':{desc:\"男\"},'2':{desc:\"女\"}", DictOperater.outDictJson(DictOperater.getChildItemByType("sex")));
		assertEquals("<select name='gender' ><option value=''></option><option value='1'>男</option>"
				+ "<option value='2' selected='selected'>女</option></select>", DictShow.getTypeSelect("sex", "gender", "2"));
		assertTrue(DictUtil.getDictTree().contains("tree.nodes['sys_area'] = \"text:地区"));
	}

	/** The Dict servlet lists a type's items; DictAdd stores a new child item in the table, the XML and the cache */
	@Test
	public void servletsListAndAddItems() throws Throwable {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/dict");
		request.setParameter("type", "type");
		request.setParameter("typeID", "area");
		request.setParameter("treeName", "tree");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new Dict().doPost(request, response);
		assertTrue(response.getContentAsString(), response.getContentAsString().startsWith("text:广东(<font color=red>gd</font>);"));

		request = new MockHttpServletRequest("POST", "/dictAdd");
		request.setParameter("node", "area,gd");
		request.setParameter("fsType", "area");
		request.setParameter("fsItemCode", "sz");
		request.setParameter("fsItemDesc", "深圳");
		request.setParameter("fsStatus", "0");
		response = new MockHttpServletResponse();
		new DictAdd().doPost(request, response);
		assertEquals("/hr/xmltree/hr.xml", response.getRedirectedUrl());

		assertEquals("sz", DictOperater.getItemCode("area", "深圳"));
		List children = DictOperater.getItemByParent("area", "gd");
		assertEquals(2, children.size());
		String uuid = ((ExItemObj) children.get(1)).getFsDictItemId();
		assertEquals(uuid, DictUtil.dictXML.getElements("class.type.item.item")[0].getAttributeValue("uuid"));
		try (Connection conn = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = conn.createStatement().executeQuery("select fs_dict_item_id, fi_level, fs_class from dictionary where fs_item_code='sz'")) {
			assertTrue(rs.next());
			assertEquals(uuid, rs.getString(1));
			assertEquals(1, rs.getInt(2));
			assertEquals("sys", rs.getString(3));
		}
	}
}
