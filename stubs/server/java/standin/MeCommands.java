/*
 * Stand-in for the Qiwei IM server's "me" commands (part of the stand-in IM server, see ImServer): the user's own
 * fields and privacy switches (CONTACT_SELF_MODIFY, seen by others through the contact lists and USER_INFO), the
 * password, also called the safe code (CHANGE_PWD_CMD, the old one checked), the favourites (LIST_, EDIT_ and
 * DEL_CONTENT_FAVORITE on Store.favorites, seeded from data.json's "favorites") and the mobile-internet pass login
 * (GMCC_GZ_LOGIN, the pass accounts being data.json's "mobilePass": mobile -> MD5 password).
 */
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MeCommands {
	/** the fields CONTACT_SELF_MODIFY may change, as the app sends them; "sign" is kept as shortMsg */
	static final List<String> SELF_FIELDS = Arrays.asList("sign", "position", "sex", "email", "shortMobile", "allowRosterMe",
			"rosterNeedApply");
	/** the keys of a favourite, each of which the app's MyCollectModel reads */
	static final String[] FAVORITE_KEYS = { "actionType", "actionUrl", "author", "favId", "favTime", "imUserId", "senderType",
			"showType", "targetId", "targetName", "targetPhoto", "targetTitle", "targetType" };

	final ImServer im;
	final Store store;

	static void register(ImServer im) {
		new MeCommands(im);
	}

	private MeCommands(ImServer im) {
		this.im = im;
		this.store = im.store;
		JSONArray seeded = store.seed.optJSONArray("favorites");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			store.favorites.add(seeded.optJSONObject(i));
		}
		register();
	}

	void register() {
		Map<String, ImServer.Command> c = im.commands;

		c.put("CONTACT_SELF_MODIFY", ImServer.loggedIn(req -> {
			JSONObject me = store.persons.get(req.userId());
			for (String key : SELF_FIELDS) {
				if (req.data.has(key)) {
					me.put("sign".equals(key) ? "shortMsg" : key, String.valueOf(req.data.get(key)));
				}
			}
			me.put("version", ++store.contactVersion);
			req.reply(0, "修改成功", new JSONObject());
		}));
		c.put("CHANGE_PWD_CMD", ImServer.loggedIn(req -> {
			JSONObject me = store.persons.get(req.userId());
			if (!me.optString("password").equalsIgnoreCase(req.data.optString("oldPwd"))) {
				req.reply(1, "原密码错误", new JSONObject());
			} else {
				me.put("password", req.data.optString("newPwd").toLowerCase());
				req.reply(0, "密码修改成功", new JSONObject());
			}
		}));

		c.put("LIST_CONTENT_FAVORITE", ImServer.loggedIn(req -> {
			JSONArray list = new JSONArray();
			for (int i = store.favorites.size() - 1; i >= 0; i--) {
				JSONObject fav = store.favorites.get(i);
				if (req.userId().equals(fav.optString("imUserId"))) {
					JSONObject item = new JSONObject();
					for (String key : FAVORITE_KEYS) {
						item.put(key, fav.optString(key));
					}
					list.put(item);
				}
			}
			req.reply(0, "", list);
		}));
		c.put("EDIT_CONTENT_FAVORITE", ImServer.loggedIn(req -> {
			JSONObject fav = favorite(req);
			if (fav == null) {
				req.reply(1, "该收藏不存在", new JSONObject());
				return;
			}
			for (String key : new String[] { "targetTitle", "targetName" }) {
				if (req.data.has(key)) {
					fav.put(key, req.data.optString(key));
				}
			}
			req.reply(0, "修改成功", new JSONObject());
		}));
		c.put("DEL_CONTENT_FAVORITE", ImServer.loggedIn(req -> {
			JSONObject fav = favorite(req);
			if (fav == null) {
				req.reply(1, "该收藏不存在", new JSONObject());
			} else {
				store.favorites.remove(fav);
				req.reply(0, "删除成功", new JSONObject());
			}
		}));

		c.put("GMCC_GZ_LOGIN", req -> {
			String mobile = req.data.optString("userName");
			JSONObject pass = store.seed.optJSONObject("mobilePass");
			JSONObject person = store.personByMobile(mobile);
			if (pass == null || !pass.has(mobile)) {
				req.reply(1, "用户没有在移动通行证注册", new JSONObject());
			} else if (!pass.getString(mobile).equalsIgnoreCase(req.data.optString("password"))) {
				req.reply(2, "通行证密码错误", new JSONObject());
			} else if (person == null) {
				req.reply(3, "该手机号码尚未开通，请联系管理员", new JSONObject());
			} else {
				im.login(req, person);
			}
		});
	}

	/** the signed-in user's favourite with the request's favId, or null */
	JSONObject favorite(ImServer.Request req) {
		for (JSONObject fav : store.favorites) {
			if (fav.optString("favId").equals(req.data.optString("favId")) && req.userId().equals(fav.optString("imUserId"))) {
				return fav;
			}
		}
		return null;
	}
}
