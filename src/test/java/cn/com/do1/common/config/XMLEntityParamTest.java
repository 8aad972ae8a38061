package cn.com.do1.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

import cn.com.do1.common.common.ConstConfig;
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

		// classes in a folder whose name holds a space and Chinese: the class-path root is that folder
		File dir = Files.createTempDirectory("配置 root").toFile();
		new File(dir, "config").mkdir();
		Files.copy(getClass().getResourceAsStream("/config/app-config.xml"), new File(dir, "config/app-config.xml").toPath());
		URL classes = ConstConfig.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes }, null);
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			String root = (String) Class.forName(ConstConfig.class.getName(), true, loader).getField("fileRoot").get(null);
			assertTrue(root, new File(root, "config/app-config.xml").isFile());
		} finally {
			Thread.currentThread().setContextClassLoader(before);
		}
	}
}
