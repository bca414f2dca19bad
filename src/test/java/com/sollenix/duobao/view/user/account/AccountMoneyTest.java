/*
 * Checks the account screens against the test server's store. A recharge attempt records an order
 * but leaves it unpaid and the balance unchanged. The ledger and red-packet lists show only the
 * logged-in user's rows of their own kind. shown turns a pull-to-refresh list into text that
 * assertions compare with exact strings or regular expressions.
 */
package com.sollenix.duobao.view.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.Dralalia.tool.uiTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.view.webview.BaseWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class AccountMoneyTest extends AppTest {

	/** The rows a list screen shows, a line each. */
	static String shown(Activity a) {
		// getRefreshableView yields the inner ListView whose children are the rows.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.ScrollView_pull)).getRefreshableView();
		StringBuilder out = new StringBuilder();
		// Only laid-out children are read, so rows scrolled off screen are not included.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without an item_3 view are skipped and add no line.
			if (list.getChildAt(i).findViewById(R.id.item_3) != null) {
				// Newlines inside a row become spaces, and a newline ends each row, so two rows
				// give "a\nb\n".
				out.append(texts(list.getChildAt(i)).trim().replace('\n', ' ')).append('\n');
			}
		}
		return out.toString();
	}

	@Test
	public void rechargeThroughTheStandInStaysUnpaid() throws Exception {
		login("1");
		RechargeActivity recharge = open(RechargeActivity.class, new Intent());
		ListView methods = (ListView) recharge.findViewById(R.id.listView);
		// The method list fills asynchronously; waiting for three entries ensures that positions 1
		// and 2, used below, exist.
		until(() -> methods.getAdapter() != null && methods.getAdapter().getCount() == 3);

		// The focused view selects the amount source: with the empty free-text field focused, the
		// click must be refused with a toast.
		recharge.findViewById(R.id.price_edit).requestFocus();  // no amount typed
		methods.performItemClick(null, 1, 0);
		until(() -> "请输入正确的充值金额".equals(toast()));

		recharge.findViewById(R.id.price_50).requestFocus();
		methods.performItemClick(null, 1, 0);  // 支付宝: order 21039, then the BeeCloud stand-in
		until(() -> toast().startsWith("支付失败"));
		// One order for user 1 of 50 with type ALI_APP and paid false. The balance stays 500 and
		// no ledger row is written.
		List<JSONObject> orders = server.store.rows("recharge_orders");
		assertEquals(1, orders.size());
		assertEquals("1 50 ALI_APP false", orders.get(0).getString("uid") + " " + orders.get(0).getInt("money") + " "
				+ orders.get(0).getString("type") + " " + orders.get(0).getBoolean("paid"));
		assertEquals(500, user("1").getInt("money"));
		assertTrue(server.store.where("ledger", "uid", "1").isEmpty());

		methods.performItemClick(null, 2, 0);  // 网银: the web pay page
		BaseWebViewActivity web = follow(recharge, BaseWebViewActivity.class);
		String url = new JSONObject(web.getIntent().getStringExtra(uiTool.sJsonIntent)).getString("url");
		// For user 1 and amount 50 the pay URL ends in /appaddmoney/1/50/1.
		assertEquals(server.getBaseUrl() + "/index.php/mobile/appUser/appaddmoney/1/50/1", url);
		assertEquals(500, user("1").getInt("money"));
	}

	@Test
	public void ledgersAndRedPacketsShowTheCallersRows() throws Exception {
		login("1");
		// Three rows for user 1 of different kinds and one for user 2, so each screen's filter by
		// user and kind is visible.
		server.store.ledger("1", "充值", "1", "账户", 100);
		server.store.ledger("1", "参与夺宝", "-1", "账户", 11);
		server.store.ledger("1", "签到", "1", "福分", 10);
		server.store.ledger("2", "充值", "1", "账户", 50);

		MoneyRecordActivity money = open(MoneyRecordActivity.class, new Intent());
		// The trailing newline leaves no empty last element, so two rows split into exactly 2.
		until(() -> shown(money).split("\n").length == 2);
		// The row added last comes first. The two \S+ tokens between name and amount are matched
		// without fixing their values.
		assertTrue(shown(money), shown(money).matches("参与夺宝 \\S+ \\S+ 账户：-11\n充值 \\S+ \\S+ 账户：\\+100\n"));
		RechargeRecordActivity recharges = open(RechargeRecordActivity.class, new Intent());
		until(() -> !shown(recharges).isEmpty());
		assertTrue(shown(recharges), shown(recharges).matches("充值 \\S+ \\S+ 账户：\\+100\n"));
		ScoreRecordActivity score = open(ScoreRecordActivity.class, new Intent());
		until(() -> !shown(score).isEmpty());
		assertTrue(shown(score), shown(score).matches("签到 \\S+ \\S+ 福分：\\+10\n"));

		RewardListActivity packets = open(RewardListActivity.class, new Intent());
		until(() -> !shown(packets).isEmpty());
		assertEquals("2元 满10元可用 可使用\n5元 满50元可用 可使用\n", shown(packets));
		click(packets, R.id.home_top_menu_2);  // used or expired
		until(() -> shown(packets).startsWith("10元"));
		assertEquals("10元 满100元可用 已使用\n", shown(packets));
	}
}
