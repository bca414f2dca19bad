package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product's period: the period itself (20021), the product's past draws (21004), the caller's
 * lucky codes in a period (21005) and a period's purchase records (21013).
 */
public class PeriodMethods {

	static void register(StubServer server) {
		// one period by _itemid; a product's sid opens that product's current period when no period has that id
		server.method(20021, c -> Periods.view(c.store, period(c), c.str("_uid")));

		// the product's (_itemid = sid) drawn periods whose result is shown, newest first
		server.method(21004, c -> {
			String sid = c.str("_itemid");
			if (sid.isEmpty()) {
				throw new Refusal("商品id不得为空");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : c.store.where("periods", "sid", sid)) {
				if (!Periods.shown(p)) {
					continue;
				}
				JSONObject product = Periods.product(c.store, p);
				rows.add(new JSONObject().put("id", p.getString("id")).put("sid", sid).put("qishu", p.getString("qishu"))
						.put("title", product.optString("title")).put("title2", product.optString("title2"))
						.put("thumb", p.optString("q_img")).put("user", p.getString("user")).put("q_uid", p.getString("q_uid"))
						.put("q_user_code", p.getString("q_user_code")).put("benqicanyu", String.valueOf(p.get("winner_nums")))
						.put("q_end_time", p.getString("q_end_time")));
			}
			return Store.array(c.page(rows, 10));
		});

		// the caller's purchases of the period, with their codes
		server.method(21005, c -> {
			JSONObject user = c.user();
			JSONObject period = period(c);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject r : c.store.where("records", "periodid", period.getString("id"))) {
				if (r.getString("uid").equals(user.getString("uid"))) {
					rows.add(new JSONObject().put("time", r.getString("time")).put("gonumber", r.get("gonumber")).put("goucode", r.getString("goucode")));
				}
			}
			return Store.array(c.page(rows, 10));
		});

		// the period's purchase records, newest first; thumb is the buyer's picture, platform the
		// number the screen knows (1 mobile web, 2 android, 3 ios, 4 web) for the envelope's name
		server.method(21013, c -> {
			JSONArray out = new JSONArray();
			for (JSONObject r : c.page(c.store.where("records", "periodid", period(c).getString("id")), 10)) {
				JSONObject row = Store.copy(r);
				row.put("thumb", r.optString("img"));
				int known = java.util.Arrays.asList("wap", "android", "ios", "web").indexOf(r.optString("platform"));
				if (known >= 0) {
					row.put("platform", String.valueOf(known + 1));
				}
				out.put(row);
			}
			return out;
		});
	}

	/** The period _itemid names; a product sid stands for its current (else newest) period. */
	static JSONObject period(Call c) throws Refusal {
		String id = c.str("_itemid");
		if (id.isEmpty()) {
			throw new Refusal("商品id不得为空");
		}
		JSONObject period = c.store.find("periods", "id", id);
		if (period == null && c.store.find("products", "sid", id) != null) {
			period = Periods.open(c.store, id);
			List<JSONObject> periods = c.store.where("periods", "sid", id);
			if (period == null && !periods.isEmpty()) {
				period = periods.get(0);
			}
		}
		if (period == null) {
			throw new Refusal("该商品不存在");
		}
		return period;
	}
}
