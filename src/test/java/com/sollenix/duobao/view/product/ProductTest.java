/*
 * Drives the product screens against the server data. A category opens its product grid, and the
 * full list re-sorts, pages by pulling up and puts items into the cart. A pull-down while a page
 * is pending must show page one only. Searches open result lists and are kept in a history that
 * can be cleared. The grid helpers build on HomeTest's count, row and grid, so rows are read as
 * they are laid out, and titles gives the string the assertions compare.
 */
package com.sollenix.duobao.view.product;

import static com.sollenix.duobao.view.home.HomeTest.count;
import static com.sollenix.duobao.view.home.HomeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.view.home.HomeTest;
import com.sollenix.duobao.view.main.MainActivity;

import org.junit.Test;

/** Categories, the product list and the search with its history. */
public class ProductTest extends AppTest {

	/**
	 * The product grid sits inside the pull-to-refresh view of the activity's decor view, and
	 * HomeTest.grid finds it by that id.
	 */
	static GridView grid(android.app.Activity a) {
		return HomeTest.grid(a.getWindow().getDecorView(), R.id.mPullToRefreshGridView);
	}

	/**
	 * Joins the item_2 text of each row, in row order, with commas and no spaces. An empty grid
	 * gives an empty string, and rows 平板电脑 and 笔记本电脑 give "平板电脑,笔记本电脑".
	 */
	static String titles(GridView grid) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count(grid); i++) {
			out.append(i == 0 ? "" : ",").append(text(row(grid, i), R.id.item_2));
		}
		return out.toString();
	}

	@Test
	public void categoriesOpenTheirProducts() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.menu_all);
		ProductMenuListActivity menu = follow(main, ProductMenuListActivity.class);
		ListView cats = (ListView) menu.findViewById(R.id.mListView);
		// Four categories arrive from the server. Row 0 is 全部商品 and row 1 is 手机数码, which is then
		// clicked at position 1.
		until(() -> count(cats) == 4);
		assertEquals("全部商品", text(row(cats, 0), R.id.item_2));
		View phones = row(cats, 1);
		assertEquals("手机数码", text(phones, R.id.item_2));
		cats.performItemClick(phones, 1, 0);
		ProductListActivity list = follow(menu, ProductListActivity.class);
		until(() -> count(grid(list)) == 5);
		assertEquals("手机数码", text(list, R.id.text_tit));
		assertEquals("智能手表,运动相机,移动电源,蓝牙耳机,苹果手机 128G", titles(grid(list)));
	}

	@Test
	public void productListSortsPagesAndFillsTheCart() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.home_hot_all);
		ProductListActivity list = follow(main, ProductListActivity.class);
		assertEquals("全部商品", text(list, R.id.text_tit));
		until(() -> count(grid(list)) == 10);
		// 剩余人次: fewest shares left first
		click(list, R.id.home_top_menu_4);
		// Sorting reloads the grid, so the wait needs both ten rows and the new order, not only a
		// count the old list already had.
		until(() -> count(grid(list)) == 10 && titles(grid(list)).startsWith("平板电脑,电饭煲,电动牙刷,智能手表,机械键盘,蓝牙耳机"));
		// Pulling up (true) loads the next page, which here adds four rows: 10 + 4 = 14.
		HomeTest.pull(list.findViewById(R.id.mPullToRefreshGridView), true);
		until(() -> count(grid(list)) == 14);
		assertEquals(View.GONE, list.findViewById(R.id.shopping_cart_num).getVisibility());
		// Row 13 is the last row, from the second page. Its item_5 puts it in the cart, and the
		// badge goes from hidden to "1".
		row(grid(list), 13).findViewById(R.id.item_5).performClick();
		assertEquals("1", text(list, R.id.shopping_cart_num));
		click(list, R.id.shopping_cart);
		// The cart button starts an activity whose json extra selects main pager item 3.
		assertEquals("{\"item\":3}", shadowOf(list).getNextStartedActivity().getStringExtra("jsonintent"));
	}

	@Test
	public void pullingDownWhileTheNextPageIsPendingShowsPageOneOnly() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.home_hot_all);
		ProductListActivity list = follow(main, ProductListActivity.class);
		until(() -> count(grid(list)) == 10);
		String first = titles(grid(list));
		settle();
		View pull = list.findViewById(R.id.mPullToRefreshGridView);
		HomeTest.pull(pull, true);  // page 2
		// its reply is in, not yet handled, when the user pulls down to reload page 1
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		HomeTest.pull(pull, false);
		settle();
		// The grid must show page one alone; a late page-2 reply added to it would change the
		// titles.
		assertEquals(first, titles(grid(list)));
	}

	@Test
	public void hardwareEnterSearchesOnce() throws Exception {
		ProductSearchActivity search = open(ProductSearchActivity.class, new Intent());
		EditText box = (EditText) search.findViewById(R.id.edit_search);
		box.setText("电脑");
		// Both the down and the up events are sent, as a hardware key does, yet only one result
		// screen may start.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("搜索“电脑”", text(follow(search, ProductListActivity.class), R.id.text_tit));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void searchKeepsItsHistory() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.but_back);
		ProductSearchActivity search = follow(main, ProductSearchActivity.class);
		assertEquals("暂无搜索记录", text(search, R.id.search_title));
		click(search, R.id.edit_search_btn);
		assertEquals("搜索内容不得为空", toast());

		EditText box = (EditText) search.findViewById(R.id.edit_search);
		box.setText("电脑");
		click(search, R.id.edit_search_btn);
		ProductListActivity hits = follow(search, ProductListActivity.class);
		assertEquals("搜索“电脑”", text(hits, R.id.text_tit));
		until(() -> count(grid(hits)) == 2);
		assertEquals("平板电脑,笔记本电脑", titles(grid(hits)));

		box.setText("汽车");
		// IME_ACTION_SEND from the soft keyboard searches just as the button does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ProductListActivity none = follow(search, ProductListActivity.class);
		settle();
		assertEquals(0, count(grid(none)));

		click(main, R.id.but_back);
		ProductSearchActivity again = follow(main, ProductSearchActivity.class);
		GridView history = grid(again);
		assertEquals("搜索记录", text(again, R.id.search_title));
		// Both searches are kept, newest first: 汽车 at 0 and 电脑 at 1. The search with no hits is
		// recorded as well.
		assertEquals(2, count(history));
		assertEquals("汽车", history.getAdapter().getItem(0));
		history.performItemClick(null, 1, 0);
		assertEquals("搜索“电脑”", text(follow(again, ProductListActivity.class), R.id.text_tit));
		// Clearing empties the same adapter, so the grid taken before the click now counts zero
		// rows.
		click(again, R.id.clear_btn);
		assertEquals("暂无搜索记录", text(again, R.id.search_title));
		assertEquals(0, count(history));
	}
}
