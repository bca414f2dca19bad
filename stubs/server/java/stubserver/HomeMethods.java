package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The home tab and the product lists: slides (20000), the products on sale (20020), the latest
 * draws (21000) and the hot products (21002).
 * Sort codes of 20020 (_order), the same on the home tab and in the product list:
 * 0 as listed, 2 popularity (most shares sold), 3 total shares (most first), 4 newest period,
 * 5 remaining shares (fewest first), 6 value (total shares times unit price, highest first).
 * Tables (seed-home.json): `categories` {cateid, name, img}; `products`; `periods`; `slides`
 * {img, method, title, url, sid, android_url}; seeded draws come with their `records` and the
 * winners in `users` (uid 11, 12).
 */
public class HomeMethods {

	static void register(StubServer server) {
		server.method(20000, HomeMethods::slides);
		server.method(20020, HomeMethods::products);
		server.method(21000, HomeMethods::draws);
		server.method(21002, HomeMethods::hot);
	}

	/** A link of a slide or a found item with its site path made a full URL of this server. */
	static JSONObject link(Store s, JSONObject row) throws Exception {
		JSONObject out = Store.copy(row);
		for (String key : new String[] {"method", "title", "url", "sid", "android_url"}) {
			out.put(key, out.optString(key));
		}
		JSONObject open = out.getString("method").equals("1") ? Periods.open(s, out.getString("sid")) : null;
		if (open != null) {
			out.put("sid", open.getString("id"));  // a product link opens the period on sale
		}
		if (out.getString("url").startsWith("/")) {
			out.put("url", s.baseUrl + out.getString("url"));
		}
		return out;
	}

	static Object slides(Call c) throws Exception {
		JSONArray slide = new JSONArray();
		for (JSONObject row : c.store.rows("slides")) {
			slide.put(link(c.store, row));
		}
		return new JSONObject().put("slide", slide);
	}

	/** The selling period of every product (in product order) that passes the filter. */
	static List<JSONObject> onSale(Call c, boolean hotOnly) throws Exception {
		int cid = c.integer("_cid", 0);
		String key = c.str("_key").trim();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject product : c.store.rows("products")) {
			JSONObject period = Periods.open(c.store, product.getString("sid"));
			if (period == null || (cid != 0 && product.optInt("cateid") != cid) || !product.getString("title").contains(key)
					|| (hotOnly && product.optInt("hot") != 1)) {
				continue;
			}
			rows.add(Periods.view(c.store, period, c.str("_uid")));
		}
		return rows;
	}

	static Object products(Call c) throws Exception {
		List<JSONObject> rows = onSale(c, false);
		Comparator<JSONObject> order = null;
		switch (c.integer("_order", 0)) {
		case 2:
			order = Comparator.comparingInt(v -> -v.optInt("canyurenshu"));
			break;
		case 3:
			order = Comparator.comparingInt(v -> -v.optInt("zongrenshu"));
			break;
		case 4:
			order = Comparator.comparing((JSONObject v) -> v.optString("time")).reversed();
			break;
		case 5:
			order = Comparator.comparingInt(v -> v.optInt("shenyurenshu"));
			break;
		case 6:
			order = Comparator.comparingDouble(v -> -v.optInt("zongrenshu") * v.optDouble("yunjiage", 1));
			break;
		default:
			break;
		}
		if (order != null) {
			rows.sort(order);
		}
		return Store.array(c.page(rows, 10));
	}

	/** Drawn periods, the latest draw first; _showtime "N" keeps only those whose result is shown. */
	static Object draws(Call c) throws Exception {
		List<JSONObject> drawn = new ArrayList<>();
		for (JSONObject period : c.store.rows("periods")) {
			if (!period.optString("q_uid").isEmpty()) {
				drawn.add(period);
			}
		}
		drawn.sort(Comparator.comparingLong((JSONObject p) -> p.optLong("revealAt")).reversed());
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject period : drawn) {
			JSONObject v = Periods.view(c.store, period, c.str("_uid"));
			if (c.str("_showtime").equals("N") && !v.getString("q_showtime").equals("N")) {
				continue;
			}
			v.put("canyurenci", v.opt("winner_nums"));
			rows.add(v);
		}
		return Store.array(c.page(rows, 10));
	}

	static Object hot(Call c) throws Exception {
		return Store.array(onSale(c, true));
	}
}
