package stubserver;

import org.json.JSONObject;

/** Accounts: log in and out. */
public class AccountMethods {

	static void register(StubServer server) {
		server.method(20001, AccountMethods::login);
		server.method(20002, c -> "");
	}

	/** The user as the app keeps it after a login (no pay password). */
	public static JSONObject view(JSONObject user) throws Exception {
		JSONObject v = Store.copy(user);
		v.remove("paypassword");
		return v;
	}

	static Object login(Call c) throws Exception {
		String account = c.str("_account");
		JSONObject user = c.store.find("users", "mobile", account);
		if (user == null && !account.isEmpty()) {
			user = c.store.find("users", "email", account);
		}
		if (user == null) {
			throw new Refusal("用户不存在");
		}
		if (!user.getString("password").equals(c.str("_password"))) {
			throw new Refusal("密码错误");
		}
		return view(user);
	}
}
