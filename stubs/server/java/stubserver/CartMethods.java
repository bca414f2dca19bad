package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Cart and paying: the cart refresh, pay methods, placing an order (balance or points), recharge
 * orders, the ledgers and red packets.
 * Money is in whole yuan (share prices are integer yuan); SCORE_PER_YUAN points pay one yuan.
 * A recharge order stays unpaid: no pay service stands behind the app's BeeCloud stand-in or the
 * web pay page, so nothing credits the balance.
 * Tables: `redpackets` {id, uid, money, money_limit, state ("0" usable, "1" used, "2" expired),
 * time} (seed-cart.json); `recharge_orders` {order_id, uid, money, type, paid, time}.
 * Ledger rows: type "1" income, "-1" spending.
 */
public class CartMethods {
	static final int SCORE_PER_YUAN = 100;
	static final String WEB_PAY = "/index.php/mobile/appUser/appaddmoney/";

	static void register(StubServer server) {
		server.method(21007, CartMethods::payMethods);
		server.method(21009, CartMethods::order);
		server.method(21023, CartMethods::ledger);
		server.method(21025, CartMethods::redPackets);
		server.method(21038, CartMethods::refresh);
		server.method(21039, CartMethods::rechargeOrder);
		server.page(WEB_PAY, CartMethods::webPay);
	}

	/** The cart's params: {periodId: {shenyu, num, money}}, sent as an object or as its text. */
	static JSONObject cartList(Call c) throws Exception {
		Object list = c.param.opt("_cartlist");
		if (list instanceof JSONObject) {
			return (JSONObject) list;
		}
		return list == null || list.toString().isEmpty() ? new JSONObject() : new JSONObject(list.toString());
	}

	/** 21038: the current state of the periods in the cart, in the cart's order. */
	static Object refresh(Call c) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject list = cartList(c);
		for (Iterator<String> it = list.keys(); it.hasNext(); ) {
			JSONObject period = c.store.find("periods", "id", it.next());
			if (period != null) {
				out.put(Periods.view(c.store, period, c.str("_uid")));
			}
		}
		return out;
	}

	static JSONObject payMethod(String type, String img, String name, String tag, String content) throws Exception {
		return new JSONObject().put("type", type).put("img", img).put("name", name).put("tag", tag).put("content", content);
	}

	/** 21007: how the caller can pay _paymoney yuan; _paytype 1 asks for the recharge channels only. */
	static Object payMethods(Call c) throws Exception {
		JSONObject user = c.user();
		JSONArray out = new JSONArray();
		if (!c.str("_paytype").equals("1")) {
			int price = c.integer("_paymoney", 0);
			int money = user.optInt("money"), score = user.optInt("score");
			out.put(payMethod("appMoney", c.store.img("pay-money"), "余额支付", "（余额：" + money + "元）", money >= price ? "使用账户余额支付" : "余额不足，请先充值"));
			out.put(payMethod("jifen", c.store.img("pay-score"), "福分支付", "（福分：" + score + "）", SCORE_PER_YUAN + "福分抵1元，需" + price * SCORE_PER_YUAN + "福分"));
		}
		out.put(payMethod("WX_APP", c.store.img("pay-wx"), "微信支付", "", "使用微信完成支付"));
		out.put(payMethod("ALI_APP", c.store.img("pay-ali"), "支付宝支付", "", "使用支付宝完成支付"));
		out.put(payMethod("1", c.store.img("pay-bank"), "网银支付", "", "在网页上完成支付"));
		return out;
	}

	/**
	 * 21009: buys the cart. Each line is checked against the period as it is now, the price is
	 * computed from the periods (the app's _paymoney is not trusted), a red packet lowers it, the
	 * balance or the points pay it, then every line is bought (codes, record, draw when full).
	 */
	static Object order(Call c) throws Exception {
		JSONObject user = c.user();
		JSONObject list = cartList(c);
		if (list.length() == 0) {
			throw new Refusal("清单中没有商品");
		}
		List<JSONObject> periods = new ArrayList<>();
		List<Integer> nums = new ArrayList<>();
		int price = 0;
		for (Iterator<String> it = list.keys(); it.hasNext(); ) {
			String id = it.next();
			JSONObject period = c.store.find("periods", "id", id);
			if (period == null) {
				throw new Refusal("商品不存在");
			}
			JSONObject product = Periods.product(c.store, period);
			int left = product.getInt("zongrenshu") - period.getInt("canyurenshu");
			int num = list.getJSONObject(id).optInt("num");
			String name = "第(" + period.optString("qishu") + ")期 " + product.optString("title");
			if (!period.optString("q_uid").isEmpty() || left <= 0) {
				throw new Refusal(name + " 已投满，请刷新清单");
			}
			if (num <= 0) {
				throw new Refusal("参与人次必须大于0");
			}
			if (num > left) {
				throw new Refusal(name + " 最多还可参与" + left + "次");
			}
			periods.add(period);
			nums.add(num);
			price += num * Integer.parseInt(product.optString("yunjiage", "1"));
		}
		JSONObject packet = null;
		if (c.param.has("_reward_id")) {
			packet = c.store.find("redpackets", "id", c.str("_reward_id"));
			if (packet == null || !packet.optString("uid").equals(user.getString("uid")) || !packet.optString("state").equals("0")
					|| price < packet.optInt("money_limit") || packet.optInt("money") > price) {
				throw new Refusal("该红包不可用");
			}
			price -= packet.optInt("money");
		}
		String type = c.str("_paytype");
		if (type.equals("appMoney")) {
			if (user.optInt("money") < price) {
				throw new Refusal("账户余额不足，请先充值");
			}
			user.put("money", user.optInt("money") - price);
			c.store.ledger(user.getString("uid"), "参与夺宝", "-1", "账户", price);
		} else if (type.equals("jifen")) {
			int points = price * SCORE_PER_YUAN;
			if (user.optInt("score") < points) {
				throw new Refusal("福分不足，需" + points + "福分");
			}
			user.put("score", user.optInt("score") - points);
			c.store.ledger(user.getString("uid"), "参与夺宝", "-1", "福分", points);
		} else {
			throw new Refusal("不支持的支付方式");
		}
		if (packet != null) {
			packet.put("state", "1");
		}
		JSONArray records = new JSONArray();
		for (int i = 0; i < periods.size(); i++) {
			records.put(Periods.buy(c.store, user, periods.get(i), nums.get(i), c.envelope.optString("platform", "android")));
		}
		// the friend who invited the buyer earns a commission: 1 福分 for each 元 of the order
		JSONObject invite = c.store.find("invites", "friend", user.getString("uid"));
		JSONObject inviter = invite == null ? null : c.store.find("users", "uid", invite.getString("uid"));
		if (inviter != null && price > 0) {
			inviter.put("score", inviter.optInt("score") + price);
			c.store.ledger(inviter.getString("uid"), "佣金提成", "1", "福分", price);
		}
		return records;
	}

	/** 21023: the caller's ledger rows, filtered by _pay, _type and _content when sent, newest first. */
	static Object ledger(Call c) throws Exception {
		JSONObject user = c.user();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : c.store.where("ledger", "uid", user.getString("uid"))) {
			if ((c.str("_pay").isEmpty() || row.optString("pay").equals(c.str("_pay")))
					&& (c.str("_type").isEmpty() || row.optString("type").equals(c.str("_type")))
					&& (c.str("_content").isEmpty() || row.optString("content").equals(c.str("_content")))) {
				rows.add(row);
			}
		}
		return Store.array(c.page(rows, 10));
	}

	/** 21025: the caller's red packets; _type 1 usable, 2 used or expired, anything else all. */
	static Object redPackets(Call c) throws Exception {
		JSONObject user = c.user();
		int type = c.integer("_type", 0);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject packet : c.store.where("redpackets", "uid", user.getString("uid"))) {
			boolean usable = packet.optString("state").equals("0");
			if (type == 1 && !usable || type == 2 && usable) {
				continue;
			}
			JSONObject v = Store.copy(packet);
			v.put("state_msg", usable ? "可使用" : packet.optString("state").equals("1") ? "已使用" : "已过期");
			rows.add(v);
		}
		return Store.array(c.page(rows, 100));
	}

	/** 21039: a recharge order of _money yuan through _type; it stays unpaid until a payment confirms it. */
	static Object rechargeOrder(Call c) throws Exception {
		JSONObject user = c.user();
		String type = c.str("_type");
		int money = c.integer("_money", 0);
		if (money <= 0) {
			throw new Refusal("请输入正确的充值金额");
		}
		if (!type.equals("WX_APP") && !type.equals("ALI_APP")) {
			throw new Refusal("不支持的支付方式");
		}
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + c.store.newId();
		JSONObject order = new JSONObject().put("order_id", id).put("uid", user.getString("uid")).put("money", money).put("type", type).put("paid", false).put("time", c.store.time());
		c.store.insert("recharge_orders", null, order);
		return new JSONObject().put("order_type", type).put("order_id", id);
	}

	/** The web pay page (…/appaddmoney/uid/money/type): a stand-in gateway that takes no payment. */
	static String webPay(String path, Store store) {
		String[] parts = path.substring(WEB_PAY.length()).split("/");
		String money = parts.length > 1 ? parts[1] : "";
		return "<html><head><meta charset='utf-8'><title>在线充值</title></head><body><h3>在线充值 " + money.replaceAll("[^0-9]", "")
				+ "元</h3><p>网银支付是替身，未付款，余额不变。</p></body></html>";
	}
}
