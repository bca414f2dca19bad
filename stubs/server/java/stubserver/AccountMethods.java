package stubserver;

import org.json.JSONObject;

import java.util.Random;

/**
 * Accounts: log in and out, register, and the safety screens (passwords, phone, mail, nickname).
 * No SMS or mail leaves this server: a code it makes is kept in the table "codes"
 * {account, type, code, time}, one per phone or mail and type, and is used up when it matches.
 * Types: 1001 register, 1002 change password, 1003 forgot password, 1004 bind a phone,
 * 003 pay password, mail bind a mail address.
 */
public class AccountMethods {
	private static final Random RANDOM = new Random();

	static void register(StubServer server) {
		server.method(20001, AccountMethods::login);
		server.method(20002, c -> "");
		server.method(20003, AccountMethods::signUp);
		server.method(20005, AccountMethods::payPassword);
		server.method(20030, AccountMethods::smsCode);
		server.method(21010, AccountMethods::password);
		server.method(21017, AccountMethods::mailCode);
		server.method(21018, AccountMethods::bindMail);
		server.method(21019, AccountMethods::nickname);
		server.method(21020, AccountMethods::bindPhone);
	}

	/** The user as the app keeps it after a login (no pay password). */
	public static JSONObject view(JSONObject user) throws Exception {
		JSONObject v = Store.copy(user);
		v.remove("paypassword");
		return v;
	}

	/** The code this server keeps for a phone or mail and type, or null. */
	public static String code(Store store, String account, String type) {
		for (JSONObject row : store.where("codes", "account", account)) {
			if (row.optString("type").equals(type)) {
				return row.optString("code");
			}
		}
		return null;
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

	/** 20030: makes and keeps a code; the reply carries nothing of it (PayPwd sends phone / is_type). */
	static Object smsCode(Call c) throws Exception {
		String mobile = c.param.has("_mobile") ? c.str("_mobile") : c.str("phone");
		String type = c.param.has("_type") ? c.str("_type") : c.str("is_type");
		JSONObject user = mobile.isEmpty() ? null : c.store.find("users", "mobile", mobile);
		switch (type) {
		case "1001":
			if (!isMobile(mobile)) {
				throw new Refusal("手机号码格式错误");
			}
			if (user != null) {
				throw new Refusal("该手机号码已注册");
			}
			break;
		case "1002": {
			JSONObject me = c.store.find("users", "uid", c.str("_uid"));
			if (me == null) {
				throw new Refusal("请先登录");
			}
			if (me.optString("mobile").isEmpty() || !me.optString("mobile").equals(mobile)) {
				throw new Refusal("请先绑定手机");
			}
			break;
		}
		case "1003":
			if (user == null) {
				throw new Refusal("该手机号码未注册");
			}
			break;
		case "1004":
			c.user();
			if (!isMobile(mobile)) {
				throw new Refusal("手机号码格式错误");
			}
			if (user != null) {
				throw new Refusal("该手机号码已被绑定");
			}
			break;
		case "003":
			if (user == null && !mobile.isEmpty()) {
				user = c.store.find("users", "email", mobile);
			}
			if (user == null) {
				throw new Refusal("用户不存在");
			}
			break;
		default:
			throw new Refusal("验证码类型错误");
		}
		makeCode(c.store, mobile, type);
		return "";
	}

	/** 20003: a new user with a free phone and the code sent to it; the reply logs it in. */
	static Object signUp(Call c) throws Exception {
		String mobile = c.str("_account");
		if (!isMobile(mobile)) {
			throw new Refusal("手机号码格式错误");
		}
		if (c.store.find("users", "mobile", mobile) != null) {
			throw new Refusal("该手机号码已注册");
		}
		if (c.str("_password").isEmpty()) {
			throw new Refusal("密码不得为空");
		}
		useCode(c.store, mobile, "1001", c.str("_code"));
		JSONObject user = new JSONObject().put("username", "").put("mobile", mobile).put("email", "")
				.put("password", c.str("_password")).put("paypassword", "").put("money", 0).put("score", 0)
				.put("img", c.store.img("user"));
		c.store.insert("users", "uid", user);
		return view(user);
	}

	/** 21010: with _oldpassword a logged-in change (code 1002), without it a forgotten one (1003). */
	static Object password(Call c) throws Exception {
		JSONObject user = c.str("_phone").isEmpty() ? null : c.store.find("users", "mobile", c.str("_phone"));
		if (user == null) {
			throw new Refusal("用户不存在");
		}
		boolean bChange = c.param.has("_oldpassword");
		if (bChange && !user.optString("password").equals(c.str("_oldpassword"))) {
			throw new Refusal("当前密码错误");
		}
		if (c.str("_password").isEmpty()) {
			throw new Refusal("新密码不得为空");
		}
		useCode(c.store, c.str("_phone"), bChange ? "1002" : "1003", c.str("_code"));
		user.put("password", c.str("_password"));
		return view(user);
	}

	/** 20005: the pay password, sent twice, with the code (type 003) of the user's account. */
	static Object payPassword(Call c) throws Exception {
		JSONObject user = c.store.find("users", "uid", c.str("uid"));
		if (user == null) {
			throw new Refusal("请先登录");
		}
		String pay = c.str("paypassword");
		if (pay.isEmpty()) {
			throw new Refusal("支付密码不得为空");
		}
		if (!pay.equals(c.str("repaypassword"))) {
			throw new Refusal("两次填写密码不一致");
		}
		String account = user.optString("mobile").isEmpty() ? user.optString("email") : user.optString("mobile");
		useCode(c.store, account, "003", c.str("valid_code"));
		user.put("paypassword", pay);
		return "";
	}

	/** 21017: a code for a mail address no other user has. */
	static Object mailCode(Call c) throws Exception {
		JSONObject user = c.user();
		freeMail(c, user);
		makeCode(c.store, c.str("_email_bind"), "mail");
		return "";
	}

	/** 21018: binds the mail address the code was made for. */
	static Object bindMail(Call c) throws Exception {
		JSONObject user = c.user();
		freeMail(c, user);
		useCode(c.store, c.str("_email_bind"), "mail", c.str("_email_code"));
		user.put("email", c.str("_email_bind"));
		return "";
	}

	/** 21019: the user's nickname. */
	static Object nickname(Call c) throws Exception {
		JSONObject user = c.user();
		String name = c.str("_nickname").trim();
		if (name.isEmpty()) {
			throw new Refusal("昵称不得为空");
		}
		user.put("username", name);
		return "";
	}

	/** 21020: binds a phone no user has, with the code (type 1004) sent to it. */
	static Object bindPhone(Call c) throws Exception {
		JSONObject user = c.user();
		String mobile = c.str("_phone_bind");
		if (!isMobile(mobile)) {
			throw new Refusal("手机号码格式错误");
		}
		if (c.store.find("users", "mobile", mobile) != null) {
			throw new Refusal("该手机号码已被绑定");
		}
		useCode(c.store, mobile, "1004", c.str("_code"));
		user.put("mobile", mobile);
		return "";
	}

	private static void freeMail(Call c, JSONObject user) throws Refusal {
		String mail = c.str("_email_bind");
		if (!mail.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
			throw new Refusal("邮箱格式错误");
		}
		JSONObject other = c.store.find("users", "email", mail);
		if (other != null && other != user) {
			throw new Refusal("该邮箱已被绑定");
		}
	}

	private static boolean isMobile(String s) {
		return s.matches("^1\\d{10}$");
	}

	/** A new code for the account and type, in place of any earlier one. */
	private static String makeCode(Store store, String account, String type) throws Exception {
		store.rows("codes").removeIf(r -> r.optString("account").equals(account) && r.optString("type").equals(type));
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		store.insert("codes", null, new JSONObject().put("account", account).put("type", type).put("code", code).put("time", store.time()));
		return code;
	}

	/** Refuses a code that is not the one kept for the account and type; a matching one is used up. */
	private static void useCode(Store store, String account, String type, String code) throws Refusal {
		String kept = code(store, account, type);
		if (kept == null) {
			throw new Refusal("请先获取验证码");
		}
		if (!kept.equals(code)) {
			throw new Refusal("验证码错误");
		}
		store.rows("codes").removeIf(r -> r.optString("account").equals(account) && r.optString("type").equals(type));
	}
}
