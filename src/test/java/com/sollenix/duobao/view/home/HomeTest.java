/*
 * Robolectric tests of the browsing tabs of MainActivity: home with slides, hot grid, ticker and
 * product grid, the latest draws with their countdowns, the found list, and the FAQ screen. The
 * static helpers read adapters directly. count tells a missing adapter (-1) from an empty one, row
 * builds a fresh row view, and pull fires a pull-to-refresh listener without any touch. Tests wait
 * for loads with until, then settle before checking exact counts, so a late or repeated load shows
 * up as a wrong count. Timed behaviour, such as slides and countdowns, is driven by idling the
 * main looper for set durations.
 */
package com.sollenix.duobao.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.Dralalia.tool.uiTool;
import com.Dralalia.widget.bclSlideView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.webview.ProgressWebView;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.lists.ProjectInfoActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.setting.QuestionActivity;
import com.sollenix.duobao.view.webview.BaseWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.Periods;

/** The main tabs of browsing: home, latest draws, found, and the FAQ. */
public class HomeTest extends AppTest {

	/**
	 * Clicks the tab's button before taking the view at index, so the tab loads as a user's tap
	 * makes it.
	 */
	static View tab(MainActivity main, int button, int index) {
		click(main, button);
		return tab(main, index);
	}

	public static GridView grid(View root, int id) {
		return ((PullToRefreshGridView) root.findViewById(id)).getRefreshableView();
	}

	public static int count(AdapterView<?> list) {
		// -1 means no adapter yet, so a wait for a count is not met by a list that has not been
		// set up.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** A row as the list's adapter draws it. */
	public static View row(AdapterView<?> list, int i) {
		// Passing null as the reused view makes the adapter build a new row, so rows that are not
		// laid out can be read too. The adapter must be a BaseAdapter.
		return ((BaseAdapter) list.getAdapter()).getView(i, null, list);
	}

	/** The end of a pull gesture (up: the next page, down: reload) on a pull-to-refresh view. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void pull(View view, boolean up) throws Exception {
		// Reads the library's private listener field by reflection and calls it directly. The view
		// must be a PullToRefreshBase with an OnRefreshListener2 set, or listener is null and the
		// call throws.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (up) {
			listener.onPullUpToRefresh((PullToRefreshBase) view);
		} else {
			listener.onPullDownToRefresh((PullToRefreshBase) view);
		}
	}

	@Test
	public void homeShowsSlidesHotTickerAndGridThatSortsPagesAndAddsToCart() throws Exception {
		MainActivity main = openMain();
		View home = tab(main, 0);
		GridView products = grid(home, R.id.mPullToRefreshGridView);
		GridView hot = grid(home, R.id.mHotGridView);
		ViewFlipper ticker = (ViewFlipper) home.findViewById(R.id.flipper_text);
		bclSlideView slides = (bclSlideView) home.findViewById(R.id.slide_view);
		// Waits for all four parts to load, then settle lets any extra load finish before the
		// exact checks.
		until(() -> count(products) == 10 && ticker.getChildCount() == 3 && count(hot) == 4 && slides.getList() != null);
		settle();
		assertEquals(10, count(products));
		assertEquals(3, slides.getList().size());
		assertEquals("恭喜幸运星获得电动牙刷", text(ticker.getChildAt(0), R.id.flip_txt));
		assertEquals("智能手表", text(row(hot, 3), R.id.item_2));
		assertEquals("苹果手机 128G", text(row(products, 0), R.id.item_2));

		// 最新: the period opened last comes first
		click(main, R.id.home_top_menu_2);
		// Sorting by 最新 reloads the grid with one page of 10. The pull-up adds the next page's 4,
		// for 14 in all.
		until(() -> count(products) == 10 && text(row(products, 0), R.id.item_2).equals("电动牙刷"));
		pull(home.findViewById(R.id.mPullToRefreshScrollView), true);
		until(() -> count(products) == 14);

		// item_5 adds the product to the cart, and the main screen's cart badge shows 1.
		row(products, 0).findViewById(R.id.item_5).performClick();
		assertEquals("1", text(main, R.id.shopping_cart_num));
		assertEquals(View.VISIBLE, main.findViewById(R.id.shopping_cart_num).getVisibility());

		slides.getList().get(0).performClick();  // product 107, whose first period is drawn
		ProjectInfoActivity product = follow(main, ProjectInfoActivity.class);
		// Although the slide points to product 107, the screen is given period id 207.
		assertEquals("207", product.getTool().getContextJson().getString("id"));
		slides.getList().get(1).performClick();
		BaseWebViewActivity web = follow(main, BaseWebViewActivity.class);
		assertEquals("新手指南", text(web, R.id.text_tit));
		assertEquals(server.getBaseUrl() + "/index.php/mobile/article/help",
				shadowOf((ProgressWebView) web.findViewById(R.id.view_content)).getLastLoadedUrl());
	}

	@Test
	public void tappingHomeTwiceWhileItLoadsListsEachProductOnce() throws Exception {
		MainActivity main = openMain();
		// Both clicks come before the first load ends. A settled count of 10 rather than 20 shows
		// each product is listed once.
		main.findViewById(R.id.but_home).performClick();  // two reloads out at once
		main.findViewById(R.id.but_home).performClick();
		GridView products = grid(tab(main, 0), R.id.mPullToRefreshGridView);
		until(() -> count(products) >= 10);
		settle();
		assertEquals(10, count(products));
	}

	@Test
	public void latestDrawsCountDownThenShowTheWinner() throws Exception {
		MainActivity main = openMain();
		View list = tab(main, R.id.but_list, 1);
		GridView draws = grid(list, R.id.mPullToRefreshGridView);
		until(() -> count(draws) == 3);
		assertEquals("第(1)期 电动牙刷", text(row(draws, 0), R.id.item_2));
		// the last share of 电饭煲 is sold; a pull-down shows its draw counting down
		server.store.drawSeconds = 3;
		// drawSeconds 3 makes this sold-out period wait three seconds before drawing. The buy runs
		// holding the store's lock.
		synchronized (server.store) {
			Periods.buy(server.store, user("1"), server.store.find("periods", "id", "106"), 5, "android");
		}
		pull(list.findViewById(R.id.mPullToRefreshGridView), false);
		until(() -> count(draws) == 4);
		View pending = row(draws, 0);
		assertEquals("第(1)期 电饭煲", text(pending, R.id.item_2));
		assertEquals(View.VISIBLE, pending.findViewById(R.id.project_wait).getVisibility());
		// The label reads mm:ss, from 00:01 to 00:03 depending on how much time has already
		// passed.
		assertTrue(text(pending, R.id.item_7).matches("00:0[123]"));
		// Each check idles the looper 100 ms so the posted countdown ticks run. When the countdown
		// ends, the row shows project_list with the winner.
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return row(draws, 0).findViewById(R.id.project_list).getVisibility() == View.VISIBLE;
		});
		View drawn = row(draws, 0);
		assertEquals("小明", text(drawn, R.id.item_3));
		assertEquals("5", text(drawn, R.id.item_4));
		assertTrue(text(drawn, R.id.item_5).startsWith("1000000"));
		assertEquals(4, count(draws));
		// A click on the drawn row starts the period screen with the period's JSON, id 106.
		draws.performItemClick(drawn, 0, 0);
		Intent period = shadowOf(main).getNextStartedActivity();
		assertEquals(ProjectInfoActivity.class.getName(), period.getComponent().getClassName());
		assertEquals("106", new JSONObject(period.getStringExtra(uiTool.sJsonIntent)).getString("id"));
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void homeSliderStopsWhenTheMainScreenCloses() throws Exception {
		new SPManage(p2pApp.getApp()).setGoRegToast(true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		bclSlideView slides = (bclSlideView) tab(main.get(), 0).findViewById(R.id.slide_view);
		until(() -> slides.getList() != null && slides.getList().size() == 3);
		settle();
		// After 3.1 s the slider has turned once, to item 1. After destroy, 6.1 s more would turn
		// it twice if its timer still ran, but it must stay at 1.
		idleFor(3100);
		assertEquals(1, slides.getViewPager().getCurrentItem());
		main.pause().stop().destroy();
		idleFor(6100);
		assertEquals(1, slides.getViewPager().getCurrentItem());
	}

	@Test
	public void latestDrawsCountDownOncePerLabelAndReloadFromTheFirstPage() throws Exception {
		// nine more periods of 电饭煲 drawn and shown, and a tenth counting down: 13 draws, 2 pages
		synchronized (server.store) {
			// Nine purchases draw at once, and the tenth waits 60 s. Added to the 3 draws already
			// there, that makes 13: a page of 10 and a page of 3.
			for (int i = 0; i < 10; i++) {
				server.store.drawSeconds = i < 9 ? 0 : 60;
				Periods.buy(server.store, user("1"), Periods.open(server.store, "106"), 5, "android");
			}
		}
		MainActivity main = openMain();
		View list = tab(main, R.id.but_list, 1);
		GridView draws = grid(list, R.id.mPullToRefreshGridView);
		until(() -> count(draws) == 10);
		pull(list.findViewById(R.id.mPullToRefreshGridView), true);
		until(() -> count(draws) == 13);

		// the pending row is bound again into the same row view, as the grid does on a scroll back
		View pending = row(draws, 0);
		// The row is bound again into the same view after 1.5 s, as a grid does when it reuses
		// views. Every 500 ms the fixed-width mm:ss label must compare no greater than before, so
		// it never steps back up.
		idleFor(1500);
		((BaseAdapter) draws.getAdapter()).getView(0, pending, draws);
		String shown = text(pending, R.id.item_7);
		for (int i = 0; i < 4; i++) {
			idleFor(500);
			String now = text(pending, R.id.item_7);
			assertTrue(shown + " then " + now, now.compareTo(shown) <= 0);
			shown = now;
		}

		// the countdown's end reloads page 1, and a pull-up then brings page 2 once
		until(() -> {
			idleFor(1000);
			return count(draws) != 13;
		});
		// The end of the countdown reloads only page 1, so the count falls from 13 to 10. The
		// pull-up must then bring the 3 back once.
		assertEquals(10, count(draws));
		pull(list.findViewById(R.id.mPullToRefreshGridView), true);
		until(() -> count(draws) == 13);
		settle();
		assertEquals(13, count(draws));
	}

	@Test
	public void foundListPagesOnAndOpensItsLinks() throws Exception {
		MainActivity main = openMain();
		View found = tab(main, R.id.but_found, 2);
		ListView news = (ListView) found.findViewById(R.id.mListView);
		until(() -> count(news) == 4);
		View first = row(news, 0);
		assertEquals("新手指南", text(first, R.id.item_2));
		assertEquals("推荐", text(first, R.id.item_4));
		assertEquals(View.INVISIBLE, row(news, 2).findViewById(R.id.item_4).getVisibility());

		// a pull-up past the last page keeps the list (the empty page 2 used to replace it)
		pull(found.findViewById(R.id.ScrollView_pull), true);
		// Settle lets the empty next page arrive, and the list must still hold its 4 rows.
		settle();
		assertEquals(4, count(news));

		// Row 3 opens a web page with the rules article. Row 2 opens the bask list screen instead.
		news.performItemClick(row(news, 3), 3, 0);
		BaseWebViewActivity web = follow(main, BaseWebViewActivity.class);
		assertEquals("夺宝规则", text(web, R.id.text_tit));
		assertTrue(shadowOf((ProgressWebView) web.findViewById(R.id.view_content)).getLastLoadedUrl().endsWith("/index.php/mobile/article/rules"));
		news.performItemClick(row(news, 2), 2, 0);
		assertEquals("com.sollenix.duobao.view.bask.BaskActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void faqOpensAnswers() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.menu_question);
		QuestionActivity faq = follow(main, QuestionActivity.class);
		assertEquals("常见问题", text(faq, R.id.text_tit));
		ExpandableListView list = faq.getExpandableListView();
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertEquals("幸运号码是怎样算出来的？", text(group, R.id.text1));
		// With every group collapsed, flat position 1 is group 1, so the click expands that group.
		list.performItemClick(group, 1, 1);
		assertTrue(list.isGroupExpanded(1));
		View answer = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		assertTrue(text(answer, R.id.text1).contains("加上10000001"));
	}
}
