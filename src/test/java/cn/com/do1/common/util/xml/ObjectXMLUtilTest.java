package cn.com.do1.common.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.com.do1.common.annotation.xml.NodeType;
import cn.com.do1.common.annotation.xml.attribe;
import cn.com.do1.common.annotation.xml.listElementName;
import cn.com.do1.common.annotation.xml.node;

public class ObjectXMLUtilTest {
	public static class Person {
		@attribe
		String id;
		@node
		String name;
		@node(value = NodeType.ELEMENT, classType = "cn.com.do1.common.util.xml.ObjectXMLUtilTest$Person")
		@listElementName("person")
		List<Person> friends;
	}

	/** An object goes to XML (attributes, text nodes, a list) and back */
	@Test
	public void objectToXmlAndBack() throws Exception {
		Person p = new Person();
		p.id = "1";
		p.name = "张三";
		Person f = new Person();
		f.id = "2";
		f.name = "李四";
		f.friends = new ArrayList<Person>();
		p.friends = new ArrayList<Person>(Arrays.asList(f));

		String xml = ObjectXMLUtil.o2xml(p, "person");
		assertTrue(xml, xml.contains("<person id=\"1\">"));
		assertTrue(xml, xml.contains("<name>张三</name>"));
		assertTrue(xml, xml.contains("<friends>"));

		Person back = (Person) ObjectXMLUtil.xml2o(xml, new Person());
		assertEquals("1", back.id);
		assertEquals("张三", back.name);
		assertEquals(1, back.friends.size());
		assertEquals("李四", back.friends.get(0).name);
		assertEquals("2", back.friends.get(0).id);
	}
}
