/*
 * Robolectric tests of the period screen ProjectInfoActivity and the lists it opens: buy records,
 * the draw countdown and its calculation, the user's codes, past winners, posts, and the cart
 * buttons. Purchases go straight into the stubserver store through Periods.buy. The screen is
 * opened the way a list row opens it, from the period's JSON. period waits until the screen's
 * data_ holds latestid, which the row lacks, so each test starts after the server has answered.
 */
package com.sollenix.duobao.view.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Dralalia.tool.uiTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Periods;

public class ProjectInfoTest extends AppTest {

	/**
	 * Buys num shares of the period for the user directly in the store. The codes follow in buying
	 * order from 10000001, as the tests below show.
	 */
	private void buy(String uid, String periodId, int num) throws Exception {
		Periods.buy(server.store, user(uid), server.store.find("periods", "id", periodId), num, "android");
	}

	/** The period screen opened as a list row opens it (with the row's period JSON), once the server has answered. */
	private ActivityController<ProjectInfoActivity> period(String id) throws Exception {
		JSONObject row = Periods.view(server.store, server.store.find("periods", "id", id), "");
		// Both keys are removed so the screen can only get them from the server, which makes
		// latestid in data_ proof that its request finished.
		row.remove("latestid");
		row.remove("buyDatail");
		ActivityController<ProjectInfoActivity> screen = Robolectric.buildActivity(ProjectInfoActivity.class,
				new Intent().putExtra(uiTool.sJsonIntent, row.toString())).setup();
		until(() -> screen.get().data_.has("latestid"));
		return screen;
	}

	private ProjectInfoActivity openPeriod(String id) throws Exception {
		return period(id).get();
	}

	/** The data rows a list screen shows. */
	private static List<View> rows(Activity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.ScrollView_pull)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		List<View> out = new ArrayList<>();
		// A null adapter ends the loop before data arrives. Only JSONObject items count, so any
		// other item is skipped, and each view is built fresh.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof JSONObject) {
				out.add(adapter.getView(i, null, list));
			}
		}
		return out;
	}

	@Test
	public void sellingPeriodShowsProgressAndRecords() throws Exception {
		buy("1", "101", 12);
		buy("2", "101", 6);
		ProjectInfoActivity pia = openPeriod("101");
		assertEquals("进行中", text(pia, R.id.but_status));
		assertEquals("第(1)期 苹果手机 128G 全网通 新款", text(pia, R.id.but_name));
		assertEquals("总需60人次", text(pia, R.id.but_totle));
		// Period 101 needs 60 shares. 12 + 6 = 18 are sold, which leaves 42, and 18 / 60 gives a
		// progress of 30.
		assertEquals("42", text(pia, R.id.but_extra));
		assertEquals(30, ((ProgressBar) pia.findViewById(R.id.but_progress)).getProgress());
		assertEquals("登录以查看我的幸运号码~", text(pia, R.id.self_tender));

		click(pia, R.id.but_record);
		ProjectInfoRecordActivity records = follow(pia, ProjectInfoRecordActivity.class);
		// The records list shows the newest first, so user 2's 6 come before user 1's 12.
		until(() -> rows(records).size() == 2);
		View newest = rows(records).get(0);
		assertEquals("小红", text(newest, R.id.item_2));
		assertTrue(text(newest, R.id.item_3).endsWith("参与了6次"));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.tender_resource).getVisibility());
		assertEquals("小明", text(rows(records).get(1), R.id.item_2));
	}

	@Test
	public void slidesTurnEveryThreeSecondsAndStopWhenTheScreenIsLeft() throws Exception {
		ActivityController<ProjectInfoActivity> screen = period("101");  // two pictures
		ViewPager slides = screen.get().slide_view_.getViewPager();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The two pictures turn every three seconds, so after three seconds the pager is at item
		// 1. After the screen is destroyed it must stay there.
		assertEquals(1, slides.getCurrentItem());
		screen.pause().stop().destroy();  // back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, slides.getCurrentItem());
	}

	@Test
	public void soldOutPeriodCountsDownThenShowsWinnerAndItsCalculation() throws Exception {
		server.store.drawSeconds = 3;
		login("1");
		buy("1", "102", 4);
		ProjectInfoActivity pia = openPeriod("102");
		// User 2 buys the last 6 of 102's 10 shares after the screen opened, so only the refresh
		// shows the period sold out.
		buy("2", "102", 6);
		pia.refreshPrpject(); // pull down
		until(() -> text(pia, R.id.but_status).equals("揭晓中"));
		assertEquals("即将揭晓中  ", text(pia, R.id.but_winner_code_title));
		assertTrue(text(pia, R.id.but_winner_code).matches("00:0[0-3]"));
		assertEquals("您已参与本期购买4人次 ,查看幸运号码", text(pia, R.id.self_tender));
		assertEquals(View.GONE, pia.findViewById(R.id.but_winner_calculate).getVisibility());

		// Idling one second per check lets the 3-second countdown run out, after which the winner
		// shows.
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return text(pia, R.id.but_status).equals("已揭晓");
		});
		long code = Long.parseLong(text(pia, R.id.but_winner_code));
		// codes 10000001-10000004 are 小明's, the rest 小红's
		assertEquals("获奖者：" + (code <= 10000004 ? "小明" : "小红"), text(pia, R.id.but_winner_user));
		assertEquals("本期参与：" + (code <= 10000004 ? 4 : 6) + "人次", text(pia, R.id.but_winner_nums));

		click(pia, R.id.but_winner_calculate);
		ProjectInfoCalculateActivity calc = follow(pia, ProjectInfoCalculateActivity.class);
		long sum = 0;
		for (View row : rows(calc)) {
			sum += Long.parseLong(text(row, R.id.item_2));
		}
		// There are fewer than 100 records, so all of them are listed and summed.
		assertEquals(server.store.rows("records").size(), rows(calc).size()); // fewer than 100 purchases so far
		long fmod = sum % 10;
		// The code is sum % 10 + 10000001, where 10 is the period's total. A sum of 123457, for
		// example, gives 7 and code 10000008.
		assertEquals(code, fmod + 10000001);
		assertEquals(String.valueOf(code), text(calc, R.id.result_num));
		assertEquals("1、求和：" + sum + "(上面100条购买记录时间取值相加之和)\n2、取余：" + sum + "(100条时间记录之和)%10(本商品总需参与人次)=" + fmod
				+ "(余数)\n3、计算结果：" + fmod + "(余数)+10000001=" + code, text(calc, R.id.result_txt));
	}

	@Test
	public void myCodesListTheCodesBought() throws Exception {
		login("1");
		buy("1", "101", 2);
		buy("2", "101", 1);
		buy("1", "101", 3);
		ProjectInfoActivity pia = openPeriod("101");
		assertEquals("您已参与本期购买5人次 ,查看幸运号码", text(pia, R.id.self_tender));
		click(pia, R.id.self_tender);
		ProjectInfoCodeActivity codes = follow(pia, ProjectInfoCodeActivity.class);
		until(() -> rows(codes).size() == 2);
		// Codes are listed newest first. The 3 shares got 10000004 to 10000006 because user 2's
		// single share took 10000003.
		assertEquals("3", text(rows(codes).get(0), R.id.item_2));
		assertEquals("10000004,10000005,10000006", text(rows(codes).get(0), R.id.item_3));
		assertEquals("10000001,10000002", text(rows(codes).get(1), R.id.item_3));
	}

	@Test
	public void pastWinnersListTheDrawAndTheNextPeriodOpens() throws Exception {
		server.store.drawSeconds = 0;
		buy("1", "104", 3);
		buy("2", "104", 5);
		JSONObject drawn = server.store.find("periods", "id", "104");
		ProjectInfoActivity pia = openPeriod("104");
		// With drawSeconds 0, the 3 + 5 shares sell period 104 out and draw it at once.
		assertEquals("已揭晓", text(pia, R.id.but_status));
		assertEquals("新一期正在火热进行中…", text(pia, R.id.but_bottom_txt));

		click(pia, R.id.but_winner_record);
		ProjectInfoWinnerActivity winners = follow(pia, ProjectInfoWinnerActivity.class);
		until(() -> rows(winners).size() == 1);
		View row = rows(winners).get(0);
		assertEquals(drawn.getString("user"), text(row, R.id.item_2));
		assertEquals("第1期", text(row, R.id.item_3));
		assertEquals(drawn.getString("q_user_code"), text(row, R.id.item_4));

		click(pia, R.id.but_bottom_over);
		ProjectInfoActivity next = follow(pia, ProjectInfoActivity.class);
		// The next period loads the way period does, so the test waits for latestid. 8 left is its
		// full total, the 3 + 5 that sold out the first period.
		until(() -> next.data_.has("latestid"));
		assertEquals("进行中", text(next, R.id.but_status));
		assertEquals("第(2)期 机械键盘 青轴 背光", text(next, R.id.but_name));
		assertEquals("8", text(next, R.id.but_extra));
	}

	@Test
	public void productBaskPostsList() throws Exception {
		server.store.drawSeconds = 0;
		buy("1", "106", 5);
		server.store.insert("bask", "sd_id", new JSONObject().put("sd_shopid", "106").put("sd_sid", "106").put("sd_userid", "1")
				.put("sd_title", "真不错").put("sd_content", "收到了").put("sd_time", "2026-12-17 10:00:00")
				.put("sd_photolist", new JSONArray()).put("sd_ping", 0));
		ProjectInfoActivity pia = openPeriod("106");
		click(pia, R.id.but_bask);
		ProjectInfoBaskActivity bask = follow(pia, ProjectInfoBaskActivity.class);
		until(() -> rows(bask).size() == 1);
		assertEquals("小明", text(rows(bask).get(0), R.id.item_2));
		assertEquals("真不错", text(rows(bask).get(0), R.id.item_5));
	}

	@Test
	public void addToCartAndBuyNowOpenTheCartTab() throws Exception {
		ProjectInfoActivity pia = openPeriod("103");
		click(pia, R.id.but_ok);
		// but_ok adds the period to the cart and starts the main screen with {"item":3}. but_add
		// then finds the period already there.
		assertEquals("添加成功", toast());
		assertEquals("1", text(pia, R.id.shopping_cart_num));
		Intent toCart = shadowOf(pia).getNextStartedActivity();
		assertEquals("{\"item\":3}", toCart.getStringExtra(uiTool.sJsonIntent));
		assertEquals("103", new CartData(pia).getCartData().getJSONObject(0).getString("id"));

		click(pia, R.id.but_add);
		assertEquals("商品已在清单", toast());

		MainActivity main = openMain();
		// Giving that intent to the main screen turns its pager to page 3, the cart.
		main.onNewIntent(toCart);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_indexpager)).getCurrentItem());
	}

	@Test
	public void refusalsAndLoggedOutCodes() throws Exception {
		open(ProjectInfoActivity.class, new Intent().putExtra(uiTool.sJsonIntent, "{\"id\":\"999\"}"));
		// An id the store lacks ends in the not-found toast.
		until(() -> "该商品不存在".equals(toast()));

		ProjectInfoActivity pia = openPeriod("101");
		// When logged out, tapping the own-codes line opens the login screen.
		click(pia, R.id.self_tender);
		follow(pia, LoginActivity.class);
	}
}
