/*
 * Loads interface definitions from an XML file into a static map keyed by each interface element's
 * id, where each entry is a JSONObject of that element's attributes. The file comes either from a
 * res/xml resource, read with XmlResourceParser, or from assets/dqdp_interface.xml, read with SAX.
 * Loading happens only while the map is empty, and the resource id is saved in SharedPreferences
 * so that checkSelf can reload after the map is lost. The get...ById methods then read an entry
 * and build the data source, bundler or parser from it, using reflection on the configured class
 * names.
 */
package cn.com.do1.dqdp.android.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.widget.Toast;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.common.HttpMethodType;
import cn.com.do1.dqdp.android.common.IHttpSendProvider;
import cn.com.do1.dqdp.android.data.HttpDataSource;
import cn.com.do1.dqdp.android.data.IDataBundler;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.IDataSource;
import cn.com.do1.dqdp.android.exception.BaseException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 接口配置管理器，此类的用法：
 * 
 * 1，从assets加载： InterfaceManager.initManager(this.getContext());
 * 2，从R资源加载：InterfaceManager.initManager(this.getContext(),
 * R.xml.differ_interface_file);
 * 
 */
public class InterfaceManager {
	/**
	 * Shared by every loader and lookup. An interface element with no id attribute is stored under
	 * the empty string, so a second such element counts as a duplicate.
	 */
	public static Map<String, JSONObject> interfaceMap = new HashMap<String, JSONObject>();
	public static SharedPreferences prefer;
	private static final String cfgName = "interface_cfg_file_id";

	/**
	 * 初始化InterfaceManager，应用启动或接口配置文件发生变化时调用
	 * 
	 * @param ctx
	 * @param rsId
	 *            R资源，配置文件在res/xml/目录下
	 */
	public static void initManager(Context ctx, int rsId) {
		// Once any entry exists, later calls do nothing, including calls with a different rsId.
		if (interfaceMap.isEmpty()) {
			prefer = ctx.getSharedPreferences("dqdp_config_interface", 0);
			// checkDB saves rsId only if no id is stored yet, so the first resource id used stays
			// the one checkSelf reloads.
			checkDB(ctx, rsId);
			try {
				parseInterface(ctx, rsId);
			} catch (Exception e) {
				Log.e("dqdp-android", e.getMessage(), e);
				Toast.makeText(ctx, e.getMessage(), 3000).show();
			}
		}
	}

	/**
	 * 从assets目录下的dqdp_interface.xml初始化配置文件
	 * 
	 * @param ctx
	 */
	public static void initManager(Context ctx) {
		if (interfaceMap.isEmpty()) {
			prefer = ctx.getSharedPreferences("dqdp_config_interface", 0);
			InputStream inputStream = null;
			try {
				// This path never saves an id, so checkSelf cannot reload an assets-based
				// configuration.
				inputStream = ctx.getAssets().open("dqdp_interface.xml");
			} catch (IOException e) {
				Log.e("dqdp-android", "assets目录下没有dqdp_interface.xml配置文件");
				// If the file is missing, the map stays empty and only a log line records it.
				return;
			}
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Namespace awareness makes SAX fill localName, which the handler matches on.
				spf.setNamespaceAware(true);
				SAXParser saxParser = spf.newSAXParser();
				DqdpConfigHandler myDefHand = new DqdpConfigHandler();
				saxParser.parse(inputStream, myDefHand);
			} catch (Exception e) {
				Log.e("dqdp-android", e.getMessage(), e);
				Toast.makeText(ctx, e.getMessage(), 3000).show();
			} finally {
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * 解析描述信息XML
	 * 
	 * @param ctx
	 * @param rsId
	 *            R资源
	 * @throws SAXException
	 * 
	 */
	public static void parseInterface(Context ctx, int rsId) throws SAXException, XmlPullParserException, IOException {
		// Unlike initManager, this adds to whatever is already in the map, so calling it twice
		// with the same file throws on the first repeated id.
		XmlResourceParser xrp = ctx.getResources().getXml(rsId);// 连接打开XML文档资源
		while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {// 循环到文档结束
			if (xrp.getEventType() == XmlPullParser.START_TAG) {// 若为开始标记
				String tagname = xrp.getName();// 标记名称
				if ("interface".equals(tagname)) {
					JSONObject jsonObject = new JSONObject();
					String id = "";
					try {
						String name;
						String attributeValue;
						int resId;
						int attrLength = xrp.getAttributeCount();
						for (int i = 0; i < attrLength; ++i) {
							/* 取得属性名 */
							name = xrp.getAttributeName(i);
							/* 根据属性名取得值 */
							resId = xrp.getAttributeResourceValue(null, name, 0);
							if (resId == 0) {
								attributeValue = xrp.getAttributeValue(i);// 若resId=0，直接取文本值
							} else {
								attributeValue = ctx.getResources().getString(resId);
							}
							jsonObject.put(name, attributeValue);
							if ("id".equals(name)) {
								id = attributeValue;
							}
						}
						// Checked only after all attributes are read, so the id attribute may
						// appear in any position.
						if (interfaceMap.containsKey(id)) {
							throw new SAXException("存在重复的ID:" + id);
						}
						interfaceMap.put(id, jsonObject);
					} catch (JSONException e) {
						throw new SAXException("解析dqdp-android-config时发生错误，错误行是" + id, e);
					}
				}
			} else if (xrp.getEventType() == XmlPullParser.END_TAG) {// 若为结束标记
			} else if (xrp.getEventType() == XmlPullParser.TEXT) {// 若为标记之间的文本值
			}
			// Without this advance the loop would never reach END_DOCUMENT.
			xrp.next();// 媒介跳到下一个节点
		}
	}

	/**
	 * Returns null for an unknown id or before any configuration has loaded.
	 */
	public static JSONObject getInterfaceById(String id) {
		return interfaceMap.get(id);
	}

	/**
	 * Only type "http" is supported. The URL is target followed by path, and path defaults to "",
	 * so target "A" with path "/b" gives "A/b". Missing id, target or method attributes raise
	 * JSONException.
	 */
	public static IDataSource getDataSourceById(String id, BaseActivity ctx) throws JSONException, BaseException,
			ClassNotFoundException, InstantiationException, IllegalAccessException {
		JSONObject interfaceObj = InterfaceManager.getInterfaceById(id);
		if ("http".equals(interfaceObj.get("type"))) {
			IDataSource ds = new HttpDataSource(interfaceObj.getString("id"), ctx, interfaceObj
					.getString("target")
					+ interfaceObj.optString("path"), getHttpMethod(interfaceObj
					.getString("method")));
			// 判断是否以文本方式提交json参数
			if ("true".equalsIgnoreCase(interfaceObj.optString("postTxt"))) {
				((HttpDataSource) ds).getHelperInstance().postTxtBody = true;
			}
			// 判断是否进行集中拼装提交参数
			if (!AssertUtil.isEmpty(interfaceObj.optString("sendProvider"))) {
				((HttpDataSource) ds).getHelperInstance().sendProvider = (IHttpSendProvider) Class.forName(
						interfaceObj.optString("sendProvider")).newInstance();
			}

			return ds;
		} else {
			throw new BaseException("配置的接口类型错误：" + interfaceObj.get("type"));
		}
	}

	/**
	 * Returns null when AssertUtil.isEmpty accepts the bundler value; optString gives "" for an
	 * absent attribute. The bundler class must have a public (String, BaseActivity) constructor
	 * and receives the configured id.
	 */
	public static IDataBundler getDataBundlerById(String id, BaseActivity ctx) throws JSONException, BaseException,
			ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException,
			InstantiationException {
		JSONObject interfaceObj = InterfaceManager.getInterfaceById(id);
		IDataBundler result = null;
		if (AssertUtil.isEmpty(interfaceObj.optString("bundler"))) {
			return null;
		}
		Class<?> clsBundler = Class.forName(interfaceObj.getString("bundler"));
		Constructor<?> cst = clsBundler.getConstructor(String.class, BaseActivity.class);
		result = (IDataBundler) cst.newInstance(interfaceObj.getString("id"), ctx);

		return result;
	}

	/**
	 * The parser attribute is required, and its class needs a public no-argument constructor. The
	 * new parser is given the configured id.
	 */
	public static IDataParser getDataParserById(String id, BaseActivity ctx) throws JSONException, BaseException,
			ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException,
			InstantiationException {
		JSONObject interfaceObj = InterfaceManager.getInterfaceById(id);
		Class<?> clsBundler = Class.forName(interfaceObj.getString("parser"));
		IDataParser parser = (IDataParser) clsBundler.newInstance();
		parser.setId(interfaceObj.getString("id"));
		return parser;
	}

	/**
	 * Matching is exact and case-sensitive, so "POST" is rejected with a BaseException.
	 */
	private static HttpMethodType getHttpMethod(String input) throws BaseException {
		HttpMethodType result;
		if ("post".equals(input)) {
			result = HttpMethodType.POST;
		} else if ("get".equals(input)) {
			result = HttpMethodType.GET;
		} else if ("file".equals(input)) {
			result = HttpMethodType.FILE;
		} else {
			throw new BaseException("配置的HTTP提交方式类型错误：" + input);
		}
		return result;
	}

	/**
	 * 自检：接口配置为空时按已保存的资源ID重新加载配置文件
	 * 
	 * @param base
	 */
	public static void checkSelf(Context base) {
		if (interfaceMap.isEmpty()) {
			if (prefer == null) {
				prefer = base.getSharedPreferences("dqdp_config_interface", 0);
			}
			// If no id was ever saved, 0 is passed as the resource id.
			initManager(base, prefer.getInt(cfgName, 0));
		}
	}

	/**
	 * Collects the same attribute map as parseInterface, but keeps values as text without
	 * resolving resource references.
	 */
	private static class DqdpConfigHandler extends DefaultHandler {
		public DqdpConfigHandler() {
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException {
			// Elements other than interface are ignored, whatever their nesting.
			if ("interface".equals(localName)) {
				JSONObject jsonObject = new JSONObject();
				String id = "";
				try {
					for (int i = 0; i < atts.getLength(); i++) {
						jsonObject.put(atts.getLocalName(i), atts.getValue(i));
						if ("id".equals(atts.getLocalName(i))) {
							id = atts.getValue(i);
						}
					}
					if (interfaceMap.containsKey(id)) {
						throw new SAXException("存在重复的ID:" + id);
					}
					interfaceMap.put(id, jsonObject);
				} catch (JSONException e) {
					throw new SAXException("解析dqdp-android-config时发生错误，错误行是" + id, e);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
		}
	}

	/**
	 * Writes rsId only while the stored value is the default 0, so an id saved earlier is never
	 * overwritten here.
	 */
	private static void checkDB(Context ctx, int rsId) {
		Log.i("dqdp-android", "*********interface id is:" + prefer.getInt(cfgName, 0));
		if (prefer.getInt(cfgName, 0) == 0) {
			SharedPreferences.Editor edit = prefer.edit();
			edit.putInt(cfgName, rsId);
			edit.commit();

		}
	}
}
