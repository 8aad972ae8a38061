package cn.com.do1.common.util.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * JDom的XML操作工具，路径用"."分隔，相对于根节点，如"class.type.item"
 */
public class JDomXMLUtil {
	private Document doc;

	/** 来源文件，save()时写回 */
	private File file;

	public JDomXMLUtil() {
	}

	public JDomXMLUtil(String filePath) throws Exception {
		file = new File(filePath);
		doc = new SAXBuilder().build(file);
	}

	public JDomXMLUtil(Reader reader) throws Exception {
		doc = new SAXBuilder().build(reader);
	}

	public JDomXMLUtil(InputStream in) throws Exception {
		doc = new SAXBuilder().build(in);
	}

	public JDomXMLUtil(URL url) throws Exception {
		if ("file".equals(url.getProtocol()))
			file = new File(url.toURI());
		doc = new SAXBuilder().build(url);
	}

	/**
	 * 解析XML文本
	 */
	public void parseXML(String xmlText) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		doc = builder.build(new StringReader(xmlText));
	}

	public Element getRootElement() {
		return doc.getRootElement();
	}

	/**
	 * 取根节点下指定路径的所有节点
	 * @param path 如"class.type"
	 * @return 找不到时返回空数组
	 */
	public Element[] getElements(String path) {
		return getElementsByParent(getRootElement(), path);
	}

	/**
	 * 取根节点下指定路径中属性等于给定值的节点
	 */
	public Element[] getElementByNameAndAttribValue(String path, String attr, String value) {
		return getElementsByParentAndAttrib(getRootElement(), attr, value, path);
	}

	/**
	 * 取父节点下指定路径的所有节点
	 */
	public Element[] getElementsByParent(Element parent, String path) {
		List<Element> eles = new ArrayList<Element>();
		eles.add(parent);
		for (String name : path.split("\\.")) {
			List<Element> children = new ArrayList<Element>();
			for (Element ele : eles)
				children.addAll(ele.getChildren(name));
			eles = children;
		}
		return eles.toArray(new Element[eles.size()]);
	}

	/**
	 * 取父节点下指定路径中属性等于给定值的节点
	 */
	public Element[] getElementsByParentAndAttrib(Element parent, String attr, String value, String path) {
		List<Element> eles = new ArrayList<Element>();
		for (Element ele : getElementsByParent(parent, path)) {
			if (value == null ? ele.getAttributeValue(attr) == null : value.equals(ele.getAttributeValue(attr)))
				eles.add(ele);
		}
		return eles.toArray(new Element[eles.size()]);
	}

	/**
	 * 取父节点下第一个指定名字的子节点，没有返回null
	 */
	public Element getSingleElementsByParent(Element parent, String name) {
		return parent.getChild(name);
	}

	public Element addElement(Element parent, String name) {
		Element ele = new Element(name);
		parent.addContent(ele);
		return ele;
	}

	public Element addElement(Element parent, String name, String text) {
		return addElement(parent, name).setText(text);
	}

	/**
	 * 写回来源文件
	 */
	public void save() throws Exception {
		if (file == null)
			throw new IllegalStateException("XML不是从文件加载的，无法保存");
		OutputStream out = new FileOutputStream(file);
		try {
			new XMLOutputter(Format.getPrettyFormat()).output(doc, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 输出XML文本
	 */
	public String toString() {
		return doc == null ? "" : new XMLOutputter(Format.getPrettyFormat()).outputString(doc);
	}
}
