/*
 * Robolectric tests of the cart tab and the InvestActivity pay screen. They cover counts refreshed
 * from the server, plus and typed counts checked against shares left, red packets, the pay
 * methods, and what the store records after paying. Carts are filled through CartData with rows
 * from Periods.view, then the cart tab of MainActivity is opened and the pay screen is reached
 * from its total button. Loads and payments finish after the click, so checks wait with until.
 * Balances, records and ledger rows are then read from the server's store.
 */
package com.sollenix.duobao.view.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.Configs;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.model.ui.dialog.SelectView;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.lists.InvestActivity;
import com.sollenix.duobao.view.lists.InvestSuccessActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Periods;

public class CartPayTest extends AppTest {
	/**
	 * Set by openCart and used by openPay to take the started pay screen, so openCart must run
	 * first.
	 */
	MainActivity main;

	/** Adds the period as the product screens do, from the period object the server gives. */
	void addToCart(String periodId) throws Exception {
		new CartData(p2pApp.getApp()).addCart(Periods.view(server.store, server.store.find("periods", "id", periodId), "1"));
	}

	/** The cart tab of the main screen. */
	View openCart() {
		main = openMain();
		main.changeViewItem(3);
		return tab(main, 3);
	}

	/**
	 * Keeps only the list children that hold an item_6 count box, which leaves out other children
	 * such as headers. It sees only rows that are laid out.
	 */
	static List<View> rows(View cart) {
		ListView list = ((PullToRefreshListView) cart.findViewById(R.id.ScrollView_pull)).getRefreshableView();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.item_6) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** Pays from the cart tab: InvestActivity with its pay methods loaded. */
	InvestActivity openPay(View cart) {
		cart.findViewById(R.id.cart_totle_tender).performClick();
		InvestActivity pay = follow(main, InvestActivity.class);
		ListView methods = (ListView) pay.findViewById(R.id.listView);
		// The pay screen is ready once its list shows five pay methods. Clicks before that could
		// reach an empty list.
		until(() -> methods.getAdapter() != null && methods.getAdapter().getCount() == 5);
		return pay;
	}

	@Test
	public void cartRefreshedEditedAndPaidWithBalance() throws Exception {
		login("1");
		addToCart("101");
		addToCart("102");
		// meanwhile another user buys 5 of the 10 shares of period 102
		Periods.buy(server.store, user("2"), server.store.find("periods", "id", "102"), 5, "android");

		View cart = openCart();
		until(() -> "15元".equals(text(cart, R.id.cart_totle_price)));  // 21038: 10 + the 5 left
		until(() -> rows(cart).size() == 2 && "5".equals(text(rows(cart).get(1), R.id.item_6)));
		assertEquals("第(1)期 蓝牙耳机", text(rows(cart).get(1), R.id.item_2));
		assertEquals("5", text(rows(cart).get(1), R.id.item_4));

		rows(cart).get(0).findViewById(R.id.item_7).performClick();  // + on 苹果手机
		until(() -> "16元".equals(text(cart, R.id.cart_totle_price)));
		((CartEditText) rows(cart).get(1).findViewById(R.id.item_6)).setText("8");
		// Typing 8 over the 5 shares left is refused with a toast, and the box goes back to 5.
		until(() -> "最高可参与5次".equals(toast()));
		assertEquals("5", text(rows(cart).get(1), R.id.item_6));
		rows(cart).get(1).findViewById(R.id.item_8).performClick();  // remove 蓝牙耳机
		until(() -> rows(cart).size() == 1);
		// Removing the 5 of 蓝牙耳机 leaves 16 - 5 = 11, which is 10 of 苹果手机 plus the one from +.
		assertEquals("11元", text(cart, R.id.cart_totle_price));
		assertEquals("1", text(cart, R.id.cart_totle_num));

		InvestActivity pay = openPay(cart);
		assertEquals("11", text(pay, R.id.cart_totle_price));
		SelectView packets = (SelectView) pay.findViewById(R.id.mSelectSingleView);
		until(() -> packets.getSelectData() != null);
		// Packet 1 needs 50, more than the 11 to pay, which is why paying below asks about unused
		// packets.
		assertEquals("5元（满50元可用）", packets.getSelectData().get(1));
		click(pay, R.id.but_ok);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您还有红包未使用哦！", text(ask.getWindow().getDecorView(), R.id.text));
		ask.findViewById(R.id.left).performClick();  // 我任性，不使用: pay with the balance (first method)

		until(() -> pay.isFinishing());
		InvestSuccessActivity done = follow(pay, InvestSuccessActivity.class);
		assertEquals("1", text(done, R.id.cart_totle_num));
		assertEquals("11", text(done, R.id.cart_totle_price));
		assertEquals(0, new CartData(p2pApp.getApp()).getCartData().length());
		// The payment takes 11 from the balance, writes one record of 11 codes starting at
		// 10000001, raises the period's canyurenshu to 11, and adds an account ledger row.
		assertEquals(489, user("1").getInt("money"));
		main.findViewById(R.id.but_my).performClick();  // the me tab, kept beside the cart, reloads
		until(() -> "489.0 元".equals(text(tab(main, 4), R.id.but_use_money)));
		JSONObject record = server.store.where("records", "uid", "1").get(0);
		assertEquals("101", record.getString("periodid"));
		assertEquals(11, record.getInt("gonumber"));
		assertTrue(record.getString("goucode").startsWith("10000001,10000002,"));
		assertEquals(11, server.store.find("periods", "id", "101").getInt("canyurenshu"));
		JSONObject ledger = server.store.where("ledger", "uid", "1").get(0);
		assertEquals("账户 -1 11", ledger.getString("pay") + " " + ledger.getString("type") + " " + ledger.getString("money"));
	}

	@Test
	public void anItemWithNoSharesLeftRefusesPlusAndTypedCounts() throws Exception {
		// the saved cart holds period 102 as it was when sold out; offline, the cart is not refreshed
		JSONObject period = server.store.find("periods", "id", "102");
		Periods.buy(server.store, user("2"), period, 10, "android");
		// Saves a cart row with count 1 for a period whose 10 shares are all sold, before the
		// screen opens.
		new SPManage(p2pApp.getApp()).setCartData(new JSONArray().put(Periods.view(server.store, period, "1").put(CartData.sNumberKey, 1)));
		// Points the interface at an address that does not answer, so the cart keeps the saved row
		// and its 0 shares left.
		Configs.sWebInterfaceUrl = "http://127.0.0.1:1/interface";
		View cart = openCart();
		until(() -> rows(cart).size() == 1 && "0".equals(text(rows(cart).get(0), R.id.item_4)));

		rows(cart).get(0).findViewById(R.id.item_7).performClick();  // +
		// With 0 shares left, both + and a typed count are refused with the same toast, and the
		// saved count stays 1.
		assertEquals("参与人次必须大于0", toast());
		((CartEditText) rows(cart).get(0).findViewById(R.id.item_6)).setText("3");
		assertEquals("参与人次必须大于0", toast());
		assertEquals(1, new CartData(p2pApp.getApp()).getCartData().getJSONObject(0).getInt(CartData.sNumberKey));
	}

	@Test
	public void payingMoreThanTheBalanceIsRefusedAndTheCartKept() throws Exception {
		login("3");  // balance 0, no red packets
		addToCart("103");
		View cart = openCart();
		until(() -> rows(cart).size() == 1);
		InvestActivity pay = openPay(cart);
		click(pay, R.id.but_ok);
		// After the refusal the screen stays open with its button enabled, no money is taken, no
		// record is written, and the cart is kept.
		until(() -> "账户余额不足，请先充值".equals(toast()));
		assertFalse(pay.isFinishing());
		assertTrue(pay.findViewById(R.id.but_ok).isEnabled());
		assertEquals(0, user("3").getInt("money"));
		assertTrue(server.store.where("records", "uid", "3").isEmpty());
		assertEquals(1, new CartData(p2pApp.getApp()).getCartData().length());

		Configs.sWebInterfaceUrl = "http://127.0.0.1:1/interface";  // the server cannot be reached
		click(pay, R.id.but_ok);
		// A request that cannot reach the server must still close the paying dialog and enable the
		// button again.
		until(() -> pay.findViewById(R.id.but_ok).isEnabled());  // "正在支付" closed, pay can be tapped again
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		pay.finish();
		// Clearing all empties the saved cart and hides the total bar.
		cart.findViewById(R.id.text_right).performClick();  // 全部清空
		until(() -> rows(cart).isEmpty());
		assertEquals(0, new CartData(p2pApp.getApp()).getCartData().length());
		assertEquals(View.GONE, cart.findViewById(R.id.cart_totle).getVisibility());
	}

	@Test
	public void refusedRechargeOrderClosesThePayingDialog() throws Exception {
		login("3");
		addToCart("103");
		View cart = openCart();
		until(() -> rows(cart).size() == 1);
		InvestActivity pay = openPay(cart);
		// A password changed in the store makes the server refuse the recharge order for method 2.
		// The paying dialog must still close.
		user("3").put("password", "changed on another phone");
		pay(pay, 2);  // WeChat: the server refuses the recharge order (21039)
		until(() -> "请先登录".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Chooses a pay method and pays; a "red packet not used" question is answered "不使用". */
	static void pay(InvestActivity pay, int method) {
		((ListView) pay.findViewById(R.id.listView)).performItemClick(null, method, 0);
		click(pay, R.id.but_ok);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Only a showing dialog with a left button is answered. When paying raises no such
		// question, pay leaves the dialog alone.
		if (ask != null && ask.isShowing() && ask.findViewById(R.id.left) != null) {
			ask.findViewById(R.id.left).performClick();
		}
	}

	@Test
	public void pointsShortAndStandInPayUnpaidThenBalanceGivesTheInviterCommission() throws Exception {
		login("2");  // invited by user 1; 300 points, balance 200
		addToCart("106");  // 5 shares: 5元 = 500 points
		View cart = openCart();
		until(() -> rows(cart).size() == 1);
		InvestActivity pay = openPay(cart);
		pay(pay, 1);  // 福分
		// Method positions are 0 balance, 1 points and 2 WeChat. Five shares cost 500 points
		// against the 300 held, so paying with points is refused.
		until(() -> toast() != null && toast().startsWith("福分不足"));
		pay(pay, 2);  // WeChat through the BeeCloud stand-in: unpaid
		until(() -> toast() != null && toast().startsWith("支付失败"));
		// Neither failed method changed the money, the points or the period's count.
		assertEquals(200, user("2").getInt("money"));
		assertEquals(300, user("2").getInt("score"));
		assertEquals(0, server.store.find("periods", "id", "106").getInt("canyurenshu"));

		pay(pay, 0);  // the balance
		until(() -> pay.isFinishing());
		// Paying 5 from the balance leaves 195 of 200. The inviter, user 1, gets a commission of 5
		// points as a ledger row.
		assertEquals(195, user("2").getInt("money"));
		assertEquals(1005, user("1").getInt("score"));
		JSONObject commission = server.store.where("ledger", "uid", "1").get(0);
		assertEquals("佣金提成 福分 5", commission.getString("content") + " " + commission.getString("pay") + " " + commission.getString("money"));
	}

	@Test
	public void redPacketIsCheckedThenTakenOffThePrice() throws Exception {
		login("1");
		addToCart("101");  // 10 shares: 10元
		View cart = openCart();
		until(() -> rows(cart).size() == 1);
		InvestActivity pay = openPay(cart);
		SelectView packets = (SelectView) pay.findViewById(R.id.mSelectSingleView);
		until(() -> packets.getSelectData() != null);
		// The packet picker opens a dialog, and its gview list is clicked by position.
		packets.performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gview)).performItemClick(null, 1, 0);  // 5元, from 50元
		until(() -> "该红包起用额不得少于50元!".equals(toast()));
		// The refused packet leaves nothing selected, position -1.
		assertEquals(-1, packets.getSelectedItemPosition());
		packets.performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gview)).performItemClick(null, 0, 0);  // 2元, from 10元
		assertEquals("2元（满10元可用）", text(pay, R.id.textView));

		click(pay, R.id.but_ok);
		until(() -> pay.isFinishing());
		// The 2元 packet lowers the 10 to pay to 8, the amount in the ledger, and sets the packet's
		// state to "1".
		assertEquals(492, user("1").getInt("money"));
		assertEquals("1", server.store.find("redpackets", "id", "2").getString("state"));
		assertEquals("8", server.store.where("ledger", "uid", "1").get(0).getString("money"));
	}
}
