package stubserver;

import org.json.JSONObject;

import java.util.List;

/** One request of the app: the decrypted envelope and its params. */
public class Call {
	/** A file part (upfile_N) of the request. */
	public static class Upload {
		public final String fileName;
		public final byte[] content;

		public Upload(String fileName, byte[] content) {
			this.fileName = fileName;
			this.content = content;
		}
	}

	public final JSONObject envelope;
	/** The caller's params; {} when the app sent none. */
	public final JSONObject param;
	public final List<Upload> files;
	public final Store store;

	public Call(JSONObject envelope, List<Upload> files, Store store) {
		this.envelope = envelope;
		this.param = envelope.optJSONObject("param") == null ? new JSONObject() : envelope.optJSONObject("param");
		this.files = files;
		this.store = store;
	}

	public String str(String key) {
		return param.optString(key, "");
	}

	public int integer(String key, int fallback) {
		try {
			return Integer.parseInt(param.get(key).toString().trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/** Rows of page _page (from 1) of _limit rows (default limit). */
	public <T> List<T> page(List<T> rows, int defaultLimit) {
		int limit = integer("_limit", defaultLimit);
		int from = Math.max(integer("_page", 1) - 1, 0) * limit;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + limit, rows.size()));
	}

	/** The logged-in caller: _uid and _password must match a user, else the request is refused. */
	public JSONObject user() throws Refusal {
		JSONObject user = store.find("users", "uid", str("_uid"));
		if (user == null || !user.optString("password").equals(str("_password"))) {
			throw new Refusal("请先登录");
		}
		return user;
	}
}
