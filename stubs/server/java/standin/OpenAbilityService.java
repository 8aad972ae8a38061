/*
 * Stand-in for the carrier's open-ability service (POST /opencapacity/service), which can't be had.
 * Requests and replies are AES-encrypted XML with the SDK's key. It answers the five queries from its
 * own subscriber table: the number behind an IMSI, GPRS flow, packages, base info and balance.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class OpenAbilityService {
	static final byte[] KEY = "PLACEHOLDER_KEY_".getBytes(StandardCharsets.US_ASCII);

	/** a subscriber: imsi, phone, region, brand, status, then the query bodies */
	static class Subscriber {
		String imsi, phone, region, brand, status;
		String[][] gprs; // currname, nextname, totalflow, leftflow (MB)
		String[][] packages; // type, currname, nextname, leftflow, unit
		String[] balance; // totalbalnce, monthbalnce, monthrealtime, availbalance, balance, giftamount, cleardate
	}

	static final Map<String, Subscriber> BY_PHONE = new HashMap<String, Subscriber>();
	static {
		Subscriber s = new Subscriber();
		s.imsi = "460001234567890";
		s.phone = "13800138000";
		s.region = "广州";
		s.brand = "全球通";
		s.status = "正常";
		s.gprs = new String[][] { { "4G流量包", "4G流量包", "1024", "256.5" }, { "闲时流量", "闲时流量", "512", "512" } };
		s.packages = new String[][] { { "语音", "全球通88元", "全球通88元", "120", "分钟" }, { "短信", "全球通88元", "全球通88元", "50", "条" } };
		s.balance = new String[] { "58.20", "30.00", "2.10", "56.10", "50.00", "8.20", "2026-01-01" };
		BY_PHONE.put(s.phone, s);
	}

	public static void register(HttpServer server) {
		server.createContext("/opencapacity/service", OpenAbilityService::service);
	}

	static void service(HttpExchange ex) throws IOException {
		byte[] reply;
		try {
			String xml = new String(cipher(Cipher.DECRYPT_MODE, ex.getRequestBody().readAllBytes()), StandardCharsets.UTF_8);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Element root = doc.getDocumentElement();
			String op = root.getTagName().replaceAll("req$", "");
			reply = cipher(Cipher.ENCRYPT_MODE, answer(op, text(root, "imsi"), text(root, "phone")).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 400, "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, reply);
	}

	/** the reply <op>resp for a request, msgheader retcode 0 when the subscriber is known */
	static String answer(String op, String imsi, String phone) {
		Subscriber s = null;
		if (op.equals("getphone")) {
			for (Subscriber one : BY_PHONE.values())
				if (one.imsi.equals(imsi))
					s = one;
		} else {
			s = BY_PHONE.get(phone);
		}
		StringBuilder body = new StringBuilder();
		if (s == null) {
			if (op.equals("getphone"))
				tag(body, "status", "1");
		} else if (op.equals("getphone")) {
			tag(body, "status", "0");
			tag(body, "phone", s.phone);
		} else if (op.equals("gprsflowquery")) {
			body.append("<gprspackagelist>");
			for (String[] g : s.gprs)
				list(body, "gprspackage", new String[] { "currname", "nextname", "totalflow", "leftflow" }, g);
			body.append("</gprspackagelist>");
		} else if (op.equals("packagequery")) {
			body.append("<packagelist>");
			for (String[] p : s.packages)
				list(body, "package", new String[] { "type", "currname", "nextname", "leftflow", "unit" }, p);
			body.append("</packagelist>");
		} else if (op.equals("baseinfoquery")) {
			list(body, "userinfo", new String[] { "region", "brand", "status" }, new String[] { s.region, s.brand, s.status });
		} else if (op.equals("balancequery")) {
			list(body, "databean", new String[] { "totalbalnce", "monthbalnce", "monthrealtime", "availbalance", "balance",
					"giftamount", "cleardate" }, s.balance);
		}
		String code = s == null ? "1" : "0";
		return "<?xml version='1.0' encoding='UTF-8' ?><" + op + "resp><msgheader><rettype>" + code + "</rettype><retcode>"
				+ code + "</retcode><retmsg>" + (s == null ? "用户不存在" : "成功") + "</retmsg></msgheader><msgbody>"
				+ body + "</msgbody></" + op + "resp>";
	}

	static void list(StringBuilder sb, String name, String[] tags, String[] values) {
		sb.append('<').append(name).append('>');
		for (int i = 0; i < tags.length; i++)
			tag(sb, tags[i], values[i]);
		sb.append("</").append(name).append('>');
	}

	static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
	}

	static String text(Element root, String tag) {
		return root.getElementsByTagName(tag).getLength() == 0 ? "" : root.getElementsByTagName(tag).item(0).getTextContent();
	}

	static byte[] cipher(int mode, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"));
		return c.doFinal(data);
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
