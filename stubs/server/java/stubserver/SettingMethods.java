package stubserver;

import org.json.JSONObject;

import java.util.Base64;

/**
 * Account settings: the avatar (table photos {name, uid, type, content (Base64)}), delivery
 * addresses (table addresses {id, uid, shouhuoren, mobile, sheng, shi, xian, jiedao, default,
 * time}) and the about-us page (table about {title, content (HTML)}).
 */
public class SettingMethods {

	static void register(StubServer server) {
		server.method(21012, SettingMethods::avatar);
		server.method(21021, SettingMethods::addresses);
		server.method(21022, SettingMethods::saveAddress);
		server.method(21032, SettingMethods::about);
		server.page("/about-us", SettingMethods::aboutPage);
	}

	/** Keeps the uploaded picture (table photos, served at its /img/ URL) and makes it the user's avatar; answers its URL. */
	static Object avatar(Call c) throws Exception {
		JSONObject user = c.user();
		if (c.files.isEmpty() || c.files.get(0).content.length == 0) {
			throw new Refusal("请选择头像图片");
		}
		byte[] bytes = c.files.get(0).content;
		String name = "avatar-" + c.store.newId();
		boolean png = bytes.length > 1 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
		c.store.insert("photos", null, new JSONObject().put("name", name).put("uid", user.getString("uid"))
				.put("type", png ? "image/png" : "image/jpeg").put("content", Base64.getEncoder().encodeToString(bytes)));
		String url = c.store.baseUrl + "/img/" + name + (png ? ".png" : ".jpg");
		user.put("img", url);
		return url;
	}

	static Object addresses(Call c) throws Exception {
		JSONObject user = c.user();
		return Store.array(c.store.where("addresses", "uid", user.getString("uid")));
	}

	/** Adds an address, or changes the caller's address add_id; a default one makes the others not default. */
	static Object saveAddress(Call c) throws Exception {
		JSONObject user = c.user();
		String uid = user.getString("uid");
		if (c.str("add_username").trim().isEmpty()) {
			throw new Refusal("收货人不得为空！");
		}
		if (!c.str("add_phone").matches("^1[3-9]\\d{9}$")) {
			throw new Refusal("手机号码格式错误！");
		}
		if (c.str("add_province").isEmpty() || c.str("add_city").isEmpty()) {
			throw new Refusal("省份城市不得为空！");
		}
		if (c.str("add_place").trim().isEmpty()) {
			throw new Refusal("详细地址不得为空！");
		}
		JSONObject row;
		if (c.str("add_id").isEmpty()) {
			row = c.store.insert("addresses", "id", new JSONObject().put("uid", uid).put("time", c.store.time()));
		} else {
			row = c.store.find("addresses", "id", c.str("add_id"));
			if (row == null || !row.optString("uid").equals(uid)) {
				throw new Refusal("收货地址不存在");
			}
		}
		boolean isDefault = c.str("add_default").equals("Y");
		if (isDefault) {
			for (JSONObject other : c.store.where("addresses", "uid", uid)) {
				other.put("default", "N");
			}
		}
		row.put("shouhuoren", c.str("add_username")).put("mobile", c.str("add_phone"))
				.put("sheng", c.str("add_province")).put("shi", c.str("add_city")).put("xian", c.str("add_area"))
				.put("jiedao", c.str("add_place")).put("default", isDefault ? "Y" : "N");
		return "";
	}

	static Object about(Call c) throws Exception {
		JSONObject about = c.store.first("about");
		return new JSONObject().put("title", about.optString("title", "关于我们")).put("url", c.store.baseUrl + "/about-us");
	}

	static String aboutPage(String path, Store s) {
		JSONObject about = s.first("about");
		return "<html><head><meta charset=\"utf-8\"><title>" + about.optString("title") + "</title></head><body>"
				+ about.optString("content") + "</body></html>";
	}
}
