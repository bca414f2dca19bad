package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The me tab: the caller's info, invitations (table invites {uid inviter, friend, time}; the
 * texts of the invite page in table invite), a user's public info, and the daily sign-in
 * (table signins {id, uid, day, time}), which gives points written to the 福分 ledger.
 */
public class MeMethods {
	/** Points one sign-in gives. */
	static final int SIGN_SCORE = 10;

	static void register(StubServer server) {
		server.method(21011, c -> AccountMethods.view(c.user()));
		server.method(21014, MeMethods::invite);
		server.method(21015, MeMethods::friends);
		server.method(21033, MeMethods::zone);
		server.method(21035, MeMethods::signState);
		server.method(21036, MeMethods::signIn);
		server.page("/invite/", MeMethods::invitePage);
	}

	/** The invite link of a user: the page a friend opens to join. */
	static String inviteUrl(Store s, String uid) {
		return s.baseUrl + "/invite/" + uid;
	}

	static Object invite(Call c) throws Exception {
		JSONObject user = c.user();
		String uid = user.getString("uid");
		double score = 0;
		for (JSONObject row : c.store.where("ledger", "uid", uid)) {
			if (row.optString("content").equals("佣金提成") && row.optString("pay").equals("福分") && row.optString("type").equals("1")) {
				score += row.optDouble("money", 0);
			}
		}
		JSONObject texts = c.store.first("invite");
		return new JSONObject()
				.put("success_num", String.valueOf(c.store.where("invites", "uid", uid).size()))
				.put("score", String.valueOf((long) score))
				.put("url", inviteUrl(c.store, uid))
				.put("rule", texts.optString("rule"))
				.put("title", texts.optString("title"))
				.put("content", texts.optString("content"));
	}

	static Object friends(Call c) throws Exception {
		JSONObject user = c.user();
		JSONArray out = new JSONArray();
		for (JSONObject invite : c.page(c.store.where("invites", "uid", user.getString("uid")), 10)) {
			JSONObject friend = c.store.find("users", "uid", invite.getString("friend"));
			if (friend != null) {
				out.put(new JSONObject().put("uid", friend.getString("uid")).put("user", Periods.userName(friend))
						.put("img", friend.optString("img")).put("time", invite.optString("time")));
			}
		}
		return out;
	}

	/** A user's public info: name, picture and experience (the shares bought). */
	static Object zone(Call c) throws Exception {
		JSONObject user = c.store.find("users", "uid", c.str("_userid"));
		if (user == null) {
			throw new Refusal("用户不存在");
		}
		int shares = 0;
		for (JSONObject record : c.store.where("records", "uid", user.getString("uid"))) {
			shares += record.optInt("gonumber", 0);
		}
		return new JSONObject().put("uid", user.getString("uid")).put("user", Periods.userName(user))
				.put("img", user.optString("img")).put("jingyan", String.valueOf(shares));
	}

	static String today(Store s) {
		return s.time().substring(0, 10);
	}

	static boolean signedToday(Store s, String uid) {
		String today = today(s);
		for (JSONObject row : s.where("signins", "uid", uid)) {
			if (row.optString("day").equals(today)) {
				return true;
			}
		}
		return false;
	}

	static Object signState(Call c) throws Exception {
		JSONObject user = c.user();
		String uid = user.getString("uid");
		boolean signed = signedToday(c.store, uid);
		List<JSONObject> days = c.store.where("signins", "uid", uid);
		return new JSONObject()
				.put("tag", "每日签到可获得" + SIGN_SCORE + "福分，已累计签到" + days.size() + "天")
				.put("cansign", signed ? "0" : "1")
				.put("btn", signed ? "已签到" : "签到")
				.put("member", AccountMethods.view(user));
	}

	static Object signIn(Call c) throws Exception {
		JSONObject user = c.user();
		String uid = user.getString("uid");
		if (signedToday(c.store, uid)) {
			throw new Refusal("今天已经签到过了，明天再来吧");
		}
		c.store.insert("signins", "id", new JSONObject().put("uid", uid).put("day", today(c.store)).put("time", c.store.time()));
		user.put("score", user.optInt("score", 0) + SIGN_SCORE);
		c.store.ledger(uid, "签到", "1", "福分", SIGN_SCORE);
		return "签到成功，获得" + SIGN_SCORE + "福分";
	}

	/** The page of the invite link. */
	static String invitePage(String path, Store s) {
		JSONObject user = s.find("users", "uid", path.substring("/invite/".length()));
		String name = user == null ? "" : Periods.userName(user);
		return "<html><head><meta charset=\"utf-8\"><title>邀请有奖</title></head><body><h3>" + name
				+ " 邀请您加入一元夺宝</h3><p>注册即可参与一元夺宝。</p></body></html>";
	}
}
