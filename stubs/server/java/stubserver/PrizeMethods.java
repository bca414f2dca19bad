package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's purchases and prizes, and bask posts (晒单) with their comments.
 * Tables: `prizes` {go_id, periodid, uid, status, company, company_code, time}: one a won period;
 * there is no back office here, so a prize counts as shipped ("已发货") once its result is shown,
 * and the winner confirms receipt ("已收货"). `bask` and `comments` as the store's notes give them;
 * `photos` {name, type, content (Base64)}: the uploaded bask photos, named as their /img/ URLs.
 */
public class PrizeMethods {
	static final String SHIPPED = "已发货";
	static final String RECEIVED = "已收货";

	static void register(StubServer server) {
		server.method(21006, PrizeMethods::baskList);
		server.method(21024, PrizeMethods::records);
		server.method(21026, PrizeMethods::won);
		server.method(21027, PrizeMethods::userBasks);
		server.method(21028, PrizeMethods::comments);
		server.method(21029, PrizeMethods::addBask);
		server.method(21030, PrizeMethods::addComment);
		server.method(21031, c -> bask(c.store, find(c.store, c.str("_bask_id"))));
		server.method(21034, PrizeMethods::confirm);
	}

	/** All bask posts, newest first; of one product when _itemid (its sid) is given. */
	static Object baskList(Call c) throws Exception {
		String sid = c.str("_itemid");
		List<JSONObject> rows;
		if (sid.isEmpty()) {
			rows = new ArrayList<>(c.store.rows("bask"));
			java.util.Collections.reverse(rows);
		} else {
			rows = c.store.where("bask", "sd_sid", sid);
		}
		JSONArray out = new JSONArray();
		for (JSONObject b : c.page(rows, 10)) {
			out.put(bask(c.store, b));
		}
		return out;
	}

	/** A user's purchases, one row a period: _type 0/1 all, 2 not yet announced, 3 announced. */
	static Object records(Call c) throws Exception {
		String uid = c.str("_uid");
		int type = c.integer("_type", 0);
		Map<String, JSONObject> periods = new LinkedHashMap<>();
		for (JSONObject r : c.store.where("records", "uid", uid)) {
			periods.putIfAbsent(r.getString("periodid"), c.store.find("periods", "id", r.getString("periodid")));
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : periods.values()) {
			boolean shown = Periods.shown(p);
			if (type == 2 && shown || type == 3 && !shown) {
				continue;
			}
			JSONObject v = Periods.view(c.store, p, uid);
			v.put("gonumber", v.getInt("buyDatail"));
			rows.add(v);
		}
		return Store.array(c.page(rows, 10));
	}

	/** Periods the user won whose result is shown: _type 1 all, 2 those received. */
	static Object won(Call c) throws Exception {
		String uid = c.str("_uid");
		int type = c.integer("_type", 1);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : c.store.where("periods", "q_uid", uid)) {
			if (!Periods.shown(p)) {
				continue;
			}
			JSONObject prize = prize(c.store, p);
			if (type == 2 && !prize.getString("status").equals(RECEIVED)) {
				continue;
			}
			JSONObject v = Periods.view(c.store, p, uid);
			v.put("gonumber", v.getInt("buyDatail"));
			v.put("code", p.getString("q_user_code"));
			for (String key : new String[] {"go_id", "status", "company", "company_code"}) {
				v.put(key, prize.get(key));
			}
			rows.add(v);
		}
		return Store.array(c.page(rows, 10));
	}

	/** A user's bask posts (_type 1), or the won periods not yet basked (_type 2). */
	static Object userBasks(Call c) throws Exception {
		String uid = c.str("_uid");
		if (c.integer("_type", 1) == 2) {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : c.store.where("periods", "q_uid", uid)) {
				if (Periods.shown(p) && c.store.find("bask", "sd_shopid", p.getString("id")) == null) {
					JSONObject v = Periods.view(c.store, p, uid);
					v.put("img", v.optString("thumb"));
					rows.add(v);
				}
			}
			return Store.array(c.page(rows, 10));
		}
		JSONArray out = new JSONArray();
		for (JSONObject b : c.page(c.store.where("bask", "sd_userid", uid), 10)) {
			out.put(bask(c.store, b));
		}
		return out;
	}

	static Object comments(Call c) throws Exception {
		JSONObject b = find(c.store, c.str("_bask_id"));
		JSONArray out = new JSONArray();
		for (JSONObject m : c.page(c.store.where("comments", "sd_id", b.getString("sd_id")), 10)) {
			JSONObject user = c.store.find("users", "uid", m.getString("uid"));
			out.put(new JSONObject().put("sdhf_userid", m.getString("uid")).put("sdhf_username", m.getString("user"))
					.put("sdhf_img", user == null ? "" : user.optString("img")).put("sdhf_time", m.getString("time"))
					.put("sdhf_content", m.getString("content")));
		}
		return out;
	}

	/** A bask post of the caller for a period the caller won (_itemid), with the photos uploaded. */
	static Object addBask(Call c) throws Exception {
		JSONObject user = c.user();
		JSONObject period = c.store.find("periods", "id", c.str("_itemid"));
		if (period == null || !period.optString("q_uid").equals(user.getString("uid")) || !Periods.shown(period)) {
			throw new Refusal("只能为自己获得的商品晒单");
		}
		if (c.store.find("bask", "sd_shopid", period.getString("id")) != null) {
			throw new Refusal("该商品已经晒过单了");
		}
		String title = c.str("_title").trim();
		String content = c.str("_content").trim();
		if (title.isEmpty() || content.isEmpty()) {
			throw new Refusal("晒单标题和内容不得为空");
		}
		if (c.files.isEmpty()) {
			throw new Refusal("请添加晒单图片");
		}
		JSONObject b = new JSONObject();
		b.put("sd_id", String.valueOf(c.store.newId()));
		JSONArray photos = new JSONArray();
		for (int i = 0; i < c.files.size(); i++) {
			String name = "bask-" + b.getString("sd_id") + "-" + i;
			String type = c.files.get(i).fileName.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
			c.store.insert("photos", null, new JSONObject().put("name", name).put("type", type)
					.put("content", Base64.getEncoder().encodeToString(c.files.get(i).content)));
			photos.put(c.store.img(name));
		}
		b.put("sd_shopid", period.getString("id")).put("sd_sid", period.getString("sid")).put("sd_userid", user.getString("uid"));
		b.put("sd_title", title).put("sd_content", content).put("sd_time", c.store.time()).put("sd_photolist", photos).put("sd_ping", 0);
		c.store.insert("bask", null, b);
		return "晒单成功";
	}

	static Object addComment(Call c) throws Exception {
		JSONObject user = c.user();
		JSONObject b = find(c.store, c.str("_bask_id"));
		String content = c.str("_content").trim();
		if (content.isEmpty()) {
			throw new Refusal("评论内容不得为空！");
		}
		c.store.insert("comments", "id", new JSONObject().put("sd_id", b.getString("sd_id")).put("uid", user.getString("uid"))
				.put("user", Periods.userName(user)).put("content", content).put("time", c.store.time()));
		b.put("sd_ping", b.optInt("sd_ping") + 1);
		return "";
	}

	/** The winner confirms receipt of a shipped prize (_oid = its go_id). */
	static Object confirm(Call c) throws Exception {
		JSONObject user = c.user();
		JSONObject prize = c.store.find("prizes", "go_id", c.str("_oid"));
		if (prize == null || !prize.getString("uid").equals(user.getString("uid"))) {
			throw new Refusal("订单不存在");
		}
		if (!prize.getString("status").equals(SHIPPED)) {
			throw new Refusal("该商品不是待收货状态");
		}
		prize.put("status", RECEIVED);
		return "";
	}

	/** The post as the lists and the post screen read it: the period's product and draw, the poster. */
	static JSONObject bask(Store s, JSONObject b) throws Exception {
		JSONObject period = s.find("periods", "id", b.getString("sd_shopid"));
		JSONObject v = Periods.view(s, period, b.getString("sd_userid"));
		for (java.util.Iterator<String> keys = b.keys(); keys.hasNext(); ) {
			String key = keys.next();
			v.put(key, b.get(key));
		}
		JSONObject user = s.find("users", "uid", b.getString("sd_userid"));
		v.put("user", Periods.userName(user));
		// the picture beside the poster's name (BaskInfo opens the poster's zone from it)
		v.put("thumb", user.optString("img"));
		v.put("img", b.getJSONArray("sd_photolist").optString(0, v.optString("thumb")));
		return v;
	}

	static JSONObject find(Store s, String id) throws Refusal {
		JSONObject b = s.find("bask", "sd_id", id);
		if (b == null) {
			throw new Refusal("晒单不存在");
		}
		return b;
	}

	/** The prize of a won period, shipped when first asked for. */
	static JSONObject prize(Store s, JSONObject period) throws Exception {
		JSONObject prize = s.find("prizes", "periodid", period.getString("id"));
		if (prize == null) {
			prize = s.insert("prizes", "go_id", new JSONObject().put("periodid", period.getString("id")).put("uid", period.getString("q_uid"))
					.put("status", SHIPPED).put("company", "顺丰速运").put("time", s.time()));
			prize.put("company_code", "SF" + prize.getString("go_id"));
		}
		return prize;
	}
}
