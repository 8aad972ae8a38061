package cn.com.do1.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import cn.com.do1.common.config.exception.EntityNotExstException;

public class XMLEntityParamTest {

	/** A config entity loads from the class path or a stream, reloads, and a missing file is an EntityNotExstException */
	@Test
	public void loadsFromClassPathAndStream() throws Throwable {
		XMLEntityParam param = new XMLEntityParam();
		param.setClassPathEntityFile("config/app-config.xml");
		ConfigEntity entity = param;
		entity.loadEntity();
		assertEquals("20", param.xml.getElementByNameAndAttribValue("section.item", "key", "pageSize")[0].getAttributeValue("value"));
		entity.releaseEntity();
		assertNull(param.xml);
		entity.reLoadEntity();
		assertEquals("systemmgr", param.xml.getElements("section")[0].getAttributeValue("name"));

		param.setEntityStream(getClass().getResourceAsStream("/config/app-config.xml"));
		param.loadEntity();
		assertEquals(1, param.xml.getElements("section").length);

		param.setClassPathEntityFile("config/none.xml");
		try {
			param.loadEntity();
			fail();
		} catch (EntityNotExstException e) {
			// 找不到配置文件
		}
	}
}
