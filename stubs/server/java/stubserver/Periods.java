package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Periods of products: the period object the app reads, buying shares (one lucky code a share),
 * and the draw when the last share is sold.
 * Draw rule, as the calculation screen states it: the sum of the time values (HHmmssSSS) of the
 * last 100 purchases, modulo the period's total shares, plus 10000001 is the winning code.
 */
public class Periods {
	public static final long FIRST_CODE = 10000001L;

	public static JSONObject product(Store s, JSONObject period) {
		return s.find("products", "sid", period.optString("sid"));
	}

	/** The product's period that is selling now, or null when it is off the shelf. */
	public static JSONObject open(Store s, String sid) {
		for (JSONObject p : s.where("periods", "sid", sid)) {
			if (p.optString("q_uid").isEmpty()) {
				return p;
			}
		}
		return null;
	}

	/** The period as the app reads it: product fields, counts, draw state, and the caller's shares. */
	public static JSONObject view(Store s, JSONObject period, String uid) throws Exception {
		JSONObject product = product(s, period);
		JSONObject v = Store.copy(product);
		for (java.util.Iterator<String> keys = period.keys(); keys.hasNext(); ) {
			String key = keys.next();
			v.put(key, period.get(key));
		}
		int total = product.getInt("zongrenshu");
		v.put("shenyurenshu", total - period.getInt("canyurenshu"));
		JSONObject latest = open(s, period.getString("sid"));
		v.put("latestid", latest == null ? "" : latest.getString("id"));
		v.put("buyDatail", String.valueOf(shares(s, period, uid)));
		if (!period.optString("q_uid").isEmpty()) {
			long left = (period.getLong("revealAt") - System.currentTimeMillis() + 999) / 1000;
			v.put("q_showtime", left > 0 ? "Y" : "N");
			v.put("djs", Math.max(left, 0));
		}
		v.remove("revealAt");
		return v;
	}

	/** The period's result is shown (drawn and the countdown over). */
	static boolean shown(JSONObject period) {
		return !period.optString("q_uid").isEmpty() && period.optLong("revealAt") <= System.currentTimeMillis();
	}

	/** Sets when the drawn period's result is shown, and the end time the app displays. */
	static void reveal(JSONObject period, long revealAt) throws Exception {
		period.put("revealAt", revealAt);
		period.put("q_end_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(revealAt)));
	}

	/** The shares uid bought in the period. */
	public static int shares(Store s, JSONObject period, String uid) {
		int n = 0;
		for (JSONObject r : s.where("records", "periodid", period.optString("id"))) {
			if (r.optString("uid").equals(uid)) {
				n += r.optInt("gonumber");
			}
		}
		return n;
	}

	public static String userName(JSONObject user) {
		String name = user.optString("username");
		if (!name.isEmpty()) {
			return name;
		}
		String mobile = user.optString("mobile");
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}

	/**
	 * Buys num shares (at most what is left) for user: gives the lucky codes, writes the purchase
	 * record, and draws when the period is sold out. Returns the record.
	 */
	public static JSONObject buy(Store s, JSONObject user, JSONObject period, int num, String platform) throws Exception {
		int total = product(s, period).getInt("zongrenshu");
		int sold = period.getInt("canyurenshu");
		num = Math.min(num, total - sold);
		if (num <= 0 || !period.optString("q_uid").isEmpty()) {
			throw new Refusal("该商品已投满");
		}
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < num; i++) {
			codes.append(i == 0 ? "" : ",").append(FIRST_CODE + sold + i);
		}
		Date now = new Date();
		JSONObject record = new JSONObject();
		record.put("periodid", period.getString("id"));
		record.put("sid", period.getString("sid"));
		record.put("uid", user.getString("uid"));
		record.put("user", userName(user));
		record.put("img", user.optString("img"));
		record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now));
		record.put("time_add", new SimpleDateFormat("HHmmssSSS").format(now));
		record.put("gonumber", num);
		record.put("goucode", codes.toString());
		record.put("platform", platform);
		s.insert("records", "id", record);
		period.put("canyurenshu", sold + num);
		if (sold + num == total) {
			draw(s, period, total);
		}
		return record;
	}

	/** Draws the sold-out period, and opens the product's next period. */
	static void draw(Store s, JSONObject period, int total) throws Exception {
		List<JSONObject> records = s.rows("records");
		List<JSONObject> last = new ArrayList<>(records.subList(Math.max(records.size() - 100, 0), records.size()));
		JSONArray content = new JSONArray();
		long sum = 0;
		for (int i = last.size() - 1; i >= 0; i--) {
			JSONObject r = last.get(i);
			content.put(new JSONObject().put("time", r.getString("time")).put("time_add", r.getString("time_add")).put("username", r.getString("user")));
			sum += Long.parseLong(r.getString("time_add"));
		}
		long fmod = sum % total;
		long code = fmod + FIRST_CODE;
		JSONObject winner = null;
		for (JSONObject r : s.where("records", "periodid", period.getString("id"))) {
			if (("," + r.getString("goucode") + ",").contains("," + code + ",")) {
				winner = r;
			}
		}
		period.put("q_uid", winner.getString("uid"));
		period.put("user", winner.getString("user"));
		period.put("q_img", winner.optString("img"));
		period.put("winner_nums", shares(s, period, winner.getString("uid")));
		period.put("q_user_code", String.valueOf(code));
		period.put("q_content", content);
		period.put("q_counttime", String.valueOf(sum));
		period.put("shop_fmod", fmod);
		reveal(period, System.currentTimeMillis() + s.drawSeconds * 1000L);
		JSONObject next = new JSONObject();
		next.put("sid", period.getString("sid"));
		next.put("qishu", String.valueOf(period.getInt("qishu") + 1));
		next.put("canyurenshu", 0);
		next.put("q_uid", "");
		next.put("q_showtime", "N");
		next.put("time", s.time());
		s.insert("periods", "id", next);
	}
}
