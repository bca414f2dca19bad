/*
 * Follows a won prize from the winner's side: the purchase record, confirming receipt, and posting
 * a review with photos. It also covers prize-list paging and the server's refusals. winPeriod sets
 * the draw delay to zero, logs in user 1 and buys 8 shares of period 104, giving an immediate
 * winner. addPhoto feeds a generated PNG through the album picker. Checks read the server store's
 * tables to see what the screens sent.
 */
package com.sollenix.duobao.view.user.tender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.Dralalia.tool.uiTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.view.bask.BaskActivity;
import com.sollenix.duobao.view.lists.ProjectInfoBaskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Periods;

public class TenderTest extends AppTest {

	/** User 1 buys out product 104's period and wins it; the result shows at once. */
	JSONObject winPeriod() throws Exception {
		server.store.drawSeconds = 0;
		JSONObject me = login("1");
		JSONObject period = server.store.find("periods", "id", "104");
		Periods.buy(server.store, me, period, 8, "android");
		return period;
	}

	/** Picks a picture from the album through the add cell and its popup. */
	static void addPhoto(TenderBaskAddActivity add, int color) throws Exception {
		GridView grid = (GridView) add.findViewById(R.id.noScrollgridview);
		// Idling the main looper lets the grid lay out, so getChildAt returns a view for the add
		// cell.
		shadowOf(Looper.getMainLooper()).idle();
		// The add cell is last: with no photos the count is 1 and last is 0; after one photo the
		// count is 2 and last is 1.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The colour in the file name keeps the two pictures of one review apart.
		File picture = new File(add.getCacheDir(), "picked" + color + ".png");
		// A 40 by 30 single-colour bitmap written as PNG at quality 100 gives the screen a real
		// file to read through a file URI.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker's answer is delivered as the activity result for the pick intent, which adds
		// the picture to the grid.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	@Test
	public void wonPeriodIsReceivedThenBaskedWithTwoPhotos() throws Exception {
		JSONObject period = winPeriod();
		String title = server.store.find("products", "sid", "104").getString("title");

		TenderRecordActivity records = open(TenderRecordActivity.class, new Intent());
		until(() -> list(records).contains("第(1)期 " + title));
		assertTrue(list(records).contains("小明"));
		assertTrue(list(records).contains(period.getString("q_user_code")));

		TenderGetActivity prizes = open(TenderGetActivity.class, new Intent());
		until(() -> list(prizes).contains("已发货"));
		assertTrue(list(prizes).contains("顺丰速运：SF"));
		// item_11 is the receipt button on the prize row. Afterwards the row must read 已收货, and
		// the 确认收货 label must be gone.
		click(prizes, R.id.item_11);
		until(() -> "确认收货成功！".equals(toast()) && list(prizes).contains("已收货"));
		assertFalse(list(prizes).contains("确认收货"));

		TenderBaskActivity mine = open(TenderBaskActivity.class, new Intent());
		click(mine, R.id.home_top_menu_2);
		until(() -> list(mine).contains("第(1)期 " + title));
		clickRow(mine, 0);
		TenderBaskAddActivity add = follow(mine, TenderBaskAddActivity.class);
		type(add, R.id.edit_title, "键盘到了");
		type(add, R.id.edit_content, "手感很好，谢谢");
		addPhoto(add, 0xff3366cc);
		addPhoto(add, 0xffcc6633);
		// Two photos plus the add cell give three grid items.
		assertEquals(3, ((GridView) add.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		click(add, R.id.text_right);
		until(() -> "晒单成功！".equals(toast()) && add.isFinishing());

		// One bask row for product 104 lists both photos, and the stored photo rows carry
		// non-empty content.
		JSONObject bask = server.store.find("bask", "sd_shopid", "104");
		assertEquals(2, bask.getJSONArray("sd_photolist").length());
		assertEquals(2, server.store.rows("photos").size());
		assertTrue(server.store.rows("photos").get(1).getString("content").length() > 0);

		click(mine, R.id.home_top_menu_1);
		until(() -> list(mine).contains("键盘到了"));
		BaskActivity all = open(BaskActivity.class, new Intent());
		until(() -> list(all).contains("键盘到了"));
		assertTrue(list(all).contains("手感很好，谢谢"));
		Intent product = new Intent().putExtra(uiTool.sJsonIntent, Periods.view(server.store, period, "1").toString());
		ProjectInfoBaskActivity ofProduct = open(ProjectInfoBaskActivity.class, product);
		until(() -> list(ofProduct).contains("键盘到了"));
		Intent other = new Intent().putExtra(uiTool.sJsonIntent, Periods.view(server.store, server.store.find("periods", "id", "101"), "1").toString());
		ProjectInfoBaskActivity ofOther = open(ProjectInfoBaskActivity.class, other);
		// Absence cannot be awaited with until, so settle lets the page finish loading before the
		// negative check.
		settle();
		assertFalse(list(ofOther).contains("键盘到了"));
	}

	@Test
	public void confirmingWithTwoPagesLoadedListsEachPrizeOnce() throws Exception {
		winPeriod();
		JSONObject me = user("1");
		// Ten more wins of product 106 on top of 104 give eleven prizes, one more than fits on the
		// first page.
		for (int i = 0; i < 10; i++) {
			Periods.buy(server.store, me, Periods.open(server.store, "106"), 5, "android");
		}
		TenderGetActivity prizes = open(TenderGetActivity.class, new Intent());
		// nThisPage holds the next page to load: 2 once page 1 is in, 3 after page 2.
		until(() -> prizes.nThisPage == 2);
		prizes.loadData(prizes.nThisPage); // pulled up: page 2 with the 11th prize
		until(() -> prizes.nThisPage == 3);
		// Expected to act on the first row, the only one asserted as received below.
		click(prizes, R.id.item_11);
		until(() -> "确认收货成功！".equals(toast()));
		settle();
		ListView lv = ((PullToRefreshListView) prizes.findViewById(R.id.ScrollView_pull)).getRefreshableView();
		java.util.Set<String> ids = new java.util.HashSet<>();
		// Header and footer views are subtracted so i walks only data rows, and each position is
		// offset by the header count.
		int rows = lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
		for (int i = 0; i < rows; i++) {
			JSONObject row = (JSONObject) lv.getItemAtPosition(lv.getHeaderViewsCount() + i);
			// HashSet.add returns false for a repeated id, so a prize listed twice fails with its
			// id as the message.
			assertTrue(row.getString("id"), ids.add(row.getString("id")));
			assertEquals(i == 0 ? "已收货" : "已发货", row.getString("status"));
		}
	}

	@Test
	public void baskWithoutPhotoOrTwiceIsRefused() throws Exception {
		winPeriod();
		// The review screen is opened directly from a row JSON holding only the period id.
		Intent row = new Intent().putExtra(uiTool.sJsonIntent, "{\"id\":\"104\"}");
		TenderBaskAddActivity add = open(TenderBaskAddActivity.class, row);
		type(add, R.id.edit_title, "标题");
		type(add, R.id.edit_content, "内容");
		click(add, R.id.text_right);
		// Asserted without waiting: with no photo the screen refuses on its own, and the bask
		// table stays empty.
		assertEquals("请添加晒单图片！", toast());
		settle();
		assertEquals(0, server.store.rows("bask").size());

		addPhoto(add, 0xff339933);
		click(add, R.id.text_right);
		until(add::isFinishing);
		TenderBaskAddActivity again = open(TenderBaskAddActivity.class, row);
		type(again, R.id.edit_title, "再晒");
		type(again, R.id.edit_content, "再晒一次");
		addPhoto(again, 0xff993399);
		click(again, R.id.text_right);
		// The second review of the same period is refused by the server; the screen stays open and
		// only one bask row exists.
		until(() -> "该商品已经晒过单了".equals(toast()));
		assertFalse(again.isFinishing());
		assertEquals(1, server.store.rows("bask").size());
	}
}
