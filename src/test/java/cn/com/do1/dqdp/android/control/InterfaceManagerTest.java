package cn.com.do1.dqdp.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.do1.dqdp.android.common.CommSendProvider;
import cn.com.do1.dqdp.android.common.HttpMethodType;
import cn.com.do1.dqdp.android.data.HttpDataSource;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.ImageParser;
import cn.com.do1.dqdp.android.data.JSONBundler;
import cn.com.do1.dqdp.android.exception.BaseException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterfaceManagerTest {
	private BaseActivity activity;

	@Before
	public void setUp() {
		InterfaceManager.interfaceMap.clear();
		InterfaceManager.initManager(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(DataReqActivityTest.FormActivity.class).setup().get();
	}

	/** 从assets/dqdp_interface.xml加载接口，按id生成数据源、存储器和解析器 */
	@Test
	public void loadsAssetsConfig() throws Exception {
		assertEquals(2, InterfaceManager.interfaceMap.size());
		HttpDataSource ds = (HttpDataSource) InterfaceManager.getDataSourceById("userSave", activity);
		assertEquals("userSave", ds.getId());
		assertEquals("http://localhost:8080/dqdp/user/save", ds.getUrl());
		assertEquals(HttpMethodType.POST, ds.getMethodType());
		assertEquals("userSave", ((JSONBundler) InterfaceManager.getDataBundlerById("userSave", activity)).getId());
		IDataParser parser = InterfaceManager.getDataParserById("userPhoto", activity);
		assertTrue(parser instanceof ImageParser);
		assertEquals("userPhoto", parser.getId());
	}

	/** postTxt和sendProvider改变提交方式；没有bundler时为null；错误的接口类型和提交方式报BaseException */
	@Test
	public void attributesAndConfigErrors() throws Exception {
		InterfaceManager.interfaceMap.put("txt", new JSONObject("{id:'txt',type:'http',target:'http://localhost',path:'/p',method:'get',"
				+ "postTxt:'true',sendProvider:'cn.com.do1.dqdp.android.common.CommSendProvider',parser:'x'}"));
		HttpDataSource ds = (HttpDataSource) InterfaceManager.getDataSourceById("txt", activity);
		assertEquals(HttpMethodType.GET, ds.getMethodType());
		assertTrue(ds.getHelperInstance().postTxtBody);
		assertTrue(ds.getHelperInstance().sendProvider instanceof CommSendProvider);
		assertNull(InterfaceManager.getDataBundlerById("txt", activity));

		InterfaceManager.interfaceMap.put("ftp", new JSONObject("{id:'ftp',type:'ftp'}"));
		InterfaceManager.interfaceMap.put("put", new JSONObject("{id:'put',type:'http',target:'http://localhost',method:'put'}"));
		for (String id : new String[] { "ftp", "put" }) {
			try {
				InterfaceManager.getDataSourceById(id, activity);
				fail(id);
			} catch (BaseException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith(id));
			}
		}
	}
}
