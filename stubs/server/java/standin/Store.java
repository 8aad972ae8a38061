/*
 * Stand-in for the Qiwei servers' data (part of the stand-in IM and HTTP servers, see Servers):
 * the seed file stubs/server/data.json (one organisation: departments, people with mobiles and MD5 passwords,
 * groups, public accounts) held in memory, and the views of it that the server's replies carry.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	final JSONObject seed;
	final String orgId, orgName;
	/** departments in tree order (parents first), with layer (the organisation's own node 0, as DBManager.queryCompanyAll("0") reads), leftvalue and rightvalue worked out */
	final Map<String, JSONObject> nodes = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> persons = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> groups = new ArrayList<JSONObject>();
	/** the favourites of all users, oldest first: {favId, favTime, imUserId (the owner), author, target*, action*, ...} */
	final List<JSONObject> favorites = new ArrayList<JSONObject>();
	int contactVersion, nodeChangeVersion;

	Store(File file) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		orgId = seed.getJSONObject("org").getString("orgId");
		orgName = seed.getJSONObject("org").getString("orgName");
		contactVersion = seed.getInt("contactVersion");
		nodeChangeVersion = seed.getInt("nodeChangeVersion");
		JSONArray array = seed.getJSONArray("nodes");
		int next = 1;
		for (int i = 0; i < array.length(); i++) {
			if ("".equals(array.getJSONObject(i).optString("parentId"))) {
				next = number(array, array.getJSONObject(i), 0, next);
			}
		}
		array = seed.getJSONArray("persons");
		for (int i = 0; i < array.length(); i++) {
			persons.put(array.getJSONObject(i).getString("userId"), array.getJSONObject(i));
		}
		array = seed.getJSONArray("groups");
		for (int i = 0; i < array.length(); i++) {
			groups.add(array.getJSONObject(i));
		}
	}

	/** numbers a department and its children as a nested set; returns the next free value */
	private int number(JSONArray all, JSONObject node, int layer, int left) throws JSONException {
		nodes.put(node.getString("nodeId"), node);
		node.put("layer", layer).put("leftvalue", left);
		int next = left + 1;
		for (int i = 0; i < all.length(); i++) {
			if (node.getString("nodeId").equals(all.getJSONObject(i).optString("parentId"))) {
				next = number(all, all.getJSONObject(i), layer + 1, next);
			}
		}
		node.put("rightvalue", next).put("isParent", next > left + 1 ? "1" : "0");
		return next + 1;
	}

	JSONObject personByMobile(String mobile) {
		for (JSONObject p : persons.values()) {
			if (p.optString("mobile").equals(mobile)) {
				return p;
			}
		}
		return null;
	}

	/** the people under a department (itself and its sub-departments), or everyone for null */
	List<JSONObject> personsUnder(String nodeId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject top = nodeId == null ? null : nodes.get(nodeId);
		for (JSONObject p : persons.values()) {
			JSONObject node = nodes.get(p.optString("nodeId"));
			if (top == null || node != null && node.optInt("leftvalue") >= top.optInt("leftvalue")
					&& node.optInt("rightvalue") <= top.optInt("rightvalue")) {
				list.add(p);
			}
		}
		return list;
	}

	/** a department as LIST_ALL_NODE gives it */
	JSONObject nodeView(JSONObject n) throws JSONException {
		return new JSONObject().put("nodeId", n.getString("nodeId")).put("orgId", orgId).put("nodeName", n.getString("nodeName"))
				.put("layer", n.getInt("layer")).put("parentId", n.optString("parentId")).put("leftvalue", n.getInt("leftvalue"))
				.put("rightvalue", n.getInt("rightvalue")).put("isParent", n.getString("isParent"))
				.put("pinyin", pinyin(n.getString("nodeName"))).put("showOrder", n.optString("showOrder"))
				.put("starDept", n.optInt("starDept"));
	}

	/** a person as the contact lists give it */
	JSONObject personView(JSONObject p) throws JSONException {
		return new JSONObject().put("userId", p.getString("userId")).put("personId", p.getString("userId"))
				.put("nodeId", p.optString("nodeId")).put("personName", p.getString("personName"))
				.put("mobile", p.optString("mobile")).put("shortMobile", p.optString("shortMobile"))
				.put("deptName", deptName(p)).put("orgId", orgId).put("position", p.optString("position"))
				.put("email", p.optString("email")).put("sex", p.optString("sex")).put("pinyin", pinyin(p.getString("personName")))
				.put("star", "0").put("status", p.optString("status", "1")).put("showOrder", p.optString("showOrder"))
				.put("infoSecuLevel", p.optInt("infoSecuLevel", 1)).put("shortMsg", p.optString("shortMsg"))
				.put("point", p.optString("point", "0"))
				.put("sexDesc", "0".equals(p.optString("sex")) ? "男" : "1".equals(p.optString("sex")) ? "女" : "");
	}

	/** the signed-in user as the login replies give it */
	JSONObject userView(JSONObject p, String fileServerUrl) throws JSONException {
		JSONObject user = personView(p);
		user.put("orgName", orgName).put("password", p.optString("password")).put("fileServerUrl", fileServerUrl)
				.put("userType", p.optString("userType", "1")).put("showSecuLevel", p.optString("showSecuLevel", "1"))
				.put("allowRosterMe", p.optString("allowRosterMe", "1")).put("rosterNeedApply", p.optString("rosterNeedApply", "0"))
				.put("agreeShareXy", p.optString("agreeShareXy", "1")).put("agreeUploadXy", p.optString("agreeUploadXy", "1"))
				.put("internalNode", true).put("simpleVO", new JSONObject().put("userCount", persons.size()));
		return user;
	}

	/** the organisations a person belongs to, {orgId, orgName}: this one, then the person's "otherOrgs" */
	JSONArray orgsOf(JSONObject p) throws JSONException {
		JSONArray orgs = new JSONArray().put(new JSONObject().put("orgId", orgId).put("orgName", orgName));
		JSONArray other = p.optJSONArray("otherOrgs");
		for (int i = 0; other != null && i < other.length(); i++) {
			orgs.put(other.get(i));
		}
		return orgs;
	}

	/** the person's organisation with that id, or the only one; null when there are several and none has the id */
	JSONObject orgOf(JSONObject p, String id) throws JSONException {
		JSONArray orgs = orgsOf(p);
		for (int i = 0; i < orgs.length(); i++) {
			if (orgs.getJSONObject(i).getString("orgId").equals(id)) {
				return orgs.getJSONObject(i);
			}
		}
		return orgs.length() == 1 ? orgs.getJSONObject(0) : null;
	}

	String deptName(JSONObject p) {
		JSONObject node = nodes.get(p.optString("nodeId"));
		return node == null ? "" : node.optString("nodeName");
	}

	/** full pinyin in lower case, other characters kept */
	static String pinyin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			try {
				String[] p = PinyinHelper.toHanyuPinyinStringArray(c, format);
				sb.append(p == null || p.length == 0 ? String.valueOf(c).toLowerCase() : p[0]);
			} catch (Exception e) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
