package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server's state, in memory: named tables of JSON rows, seeded from the seed files of the
 * method groups (stubserver/seed-NAME.json on the class path: {"table":[rows...]}).
 * A string value "/img/x.png" in a seed becomes a picture URL of this server; a seeded draw's
 * revealAt below 0 is that many ms before the server started.
 */
public class Store {
	static final String[] SEEDS = {"home", "browse", "account", "cart", "me", "prize", "setting"};
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private long nextId = 1000;
	public final String baseUrl;
	/** Seconds from a period selling out to its result being shown (the app counts them down). */
	public int drawSeconds = 60;

	public Store(String baseUrl) throws Exception {
		this.baseUrl = baseUrl;
		for (String name : SEEDS) {
			InputStream in = Store.class.getResourceAsStream("seed-" + name + ".json");
			if (in == null) {
				continue;
			}
			JSONObject seed = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8).replace("\"/img/", "\"" + baseUrl + "/img/"));
			for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
				String table = it.next();
				JSONArray rows = seed.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					rows(table).add(rows.getJSONObject(i));
				}
			}
		}
		for (JSONObject period : rows("periods")) {
			if (period.optLong("revealAt") < 0) {
				Periods.reveal(period, System.currentTimeMillis() + period.getLong("revealAt"));
			}
		}
	}

	/** The rows of a table (made empty on first use); the list itself may be changed. */
	public List<JSONObject> rows(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** The first row whose key equals value (compared as text), or null. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** All rows whose key equals value (compared as text), newest first. */
	public List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(String.valueOf(value))) {
				out.add(0, row);
			}
		}
		return out;
	}

	/** Adds a row; idKey gets a new id when given. */
	public JSONObject insert(String table, String idKey, JSONObject row) throws Exception {
		if (idKey != null) {
			row.put(idKey, String.valueOf(newId()));
		}
		rows(table).add(row);
		return row;
	}

	/** A ledger row of the user: type "1" is income; pay names the ledger ("账户" money, "福分" points). */
	public JSONObject ledger(String uid, String content, String type, String pay, Object money) throws Exception {
		JSONObject row = new JSONObject().put("uid", uid).put("content", content).put("type", type).put("pay", pay).put("money", String.valueOf(money)).put("time", time());
		return insert("ledger", "id", row);
	}

	/** The table's first row, or {} when it has none. */
	public JSONObject first(String table) {
		return rows(table).isEmpty() ? new JSONObject() : rows(table).get(0);
	}

	public long newId() {
		return ++nextId;
	}

	public String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A picture URL of this server. */
	public String img(String name) {
		return baseUrl + "/img/" + name + ".png";
	}

	public static JSONObject copy(JSONObject row) throws Exception {
		return new JSONObject(row.toString());
	}

	public static JSONArray array(List<JSONObject> rows) {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			out.put(row);
		}
		return out;
	}
}
