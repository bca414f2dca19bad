package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Browsing: the found list (21001), the registration agreement (21003), the categories (21037),
 * and the site's pages the app opens: articles, the lucky wheel and a period's share page.
 * Tables (seed-browse.json): `found` {id, title, content, img, ad, method, url, sid, android_url};
 * `articles` {id, title, content (HTML)}, id "agreement" is the registration agreement;
 * `wheel` {name, score} the prizes of the lucky wheel, one spin costs WHEEL_COST points.
 */
public class BrowseMethods {
	static final String ARTICLE = "/index.php/mobile/article/";
	static final String WHEEL = "/index.php/zhuanpan/zhuanpan/";
	static final String ITEM = "/index.php/mobile/mobile/item/";
	static final int WHEEL_COST = 10;

	static void register(StubServer server) {
		server.method(21001, BrowseMethods::found);
		server.method(21003, c -> article(c.store, "agreement").getString("content"));
		server.method(21037, c -> Store.array(c.store.rows("categories")));
		server.page(ARTICLE, (path, s) -> articlePage(s, path.substring(ARTICLE.length())));
		server.page(WHEEL, BrowseMethods::wheelPage);
		server.page(ITEM, BrowseMethods::itemPage);
	}

	static Object found(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : c.page(c.store.rows("found"), 10)) {
			out.put(HomeMethods.link(c.store, row));
		}
		return out;
	}

	static JSONObject article(Store s, String id) throws Refusal {
		JSONObject row = s.find("articles", "id", id);
		if (row == null) {
			throw new Refusal("内容不存在");
		}
		return row;
	}

	static String page(String title, String body) {
		return "<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	static String articlePage(Store s, String id) {
		JSONObject row = s.find("articles", "id", id);
		return row == null ? page("页面不存在", "") : page(row.optString("title"), row.optString("content"));
	}

	/**
	 * The lucky wheel of a user: init/url/UID shows the prizes and the user's points; spin/UID
	 * spends WHEEL_COST points for the next prize in turn.
	 */
	static String wheelPage(String path, Store s) throws Exception {
		String[] parts = path.substring(WHEEL.length()).split("/");
		String uid = parts[parts.length - 1];
		JSONObject user = s.find("users", "uid", uid);
		if (user == null) {
			return page("幸运转盘", "<p>请先登录</p>");
		}
		StringBuilder body = new StringBuilder();
		if (parts[0].equals("spin")) {
			if (user.optInt("score") < WHEEL_COST) {
				body.append("<p class='result'>福分不足，每次抽奖需要").append(WHEEL_COST).append("福分</p>");
			} else {
				JSONObject prize = s.rows("wheel").get((int) (s.newId() % s.rows("wheel").size()));
				user.put("score", user.optInt("score") - WHEEL_COST);
				s.ledger(uid, "幸运转盘", "-1", "福分", WHEEL_COST);
				if (prize.optInt("score") > 0) {
					user.put("score", user.optInt("score") + prize.optInt("score"));
					s.ledger(uid, "幸运转盘奖励", "1", "福分", prize.optInt("score"));
				}
				body.append("<p class='result'>抽中：").append(prize.optString("name")).append("</p>");
			}
		}
		body.append("<p>").append(Periods.userName(user)).append("，您的福分：<b id='score'>").append(user.optInt("score")).append("</b></p><ul>");
		for (JSONObject prize : s.rows("wheel")) {
			body.append("<li>").append(prize.optString("name")).append("</li>");
		}
		body.append("</ul><p><a href='").append(WHEEL).append("spin/").append(uid).append("'>抽一次（")
				.append(WHEEL_COST).append("福分）</a></p>");
		return page("幸运转盘", body.toString());
	}

	/** The share page of a period: the product, its progress and a link to the app. */
	static String itemPage(String path, Store s) throws Exception {
		JSONObject period = s.find("periods", "id", path.substring(ITEM.length()));
		if (period == null) {
			return page("商品不存在", "");
		}
		JSONObject v = Periods.view(s, period, "");
		String state = v.optString("q_uid").isEmpty() ? "已参与" + v.optInt("canyurenshu") + "人次，剩余" + v.optInt("shenyurenshu") + "人次"
				: v.optString("q_showtime").equals("Y") ? "正在揭晓" : "获得者：" + v.optString("user") + "，幸运号码：" + v.optString("q_user_code");
		return page("第" + v.optString("qishu") + "期 " + v.optString("title"),
				"<img src='" + v.optString("thumb") + "' width='100%'/><p>" + v.optString("title2") + "</p><p>总需" + v.optInt("zongrenshu") + "人次，"
						+ state + "</p>");
	}
}
