/*
 * A single Robolectric test in which user 2 opens a post that user 1 wrote about a period user 1
 * won, then comments on it. The screens are checked against rows in the stubserver store.
 */
package com.sollenix.duobao.view.bask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.Periods;

public class BaskTest extends AppTest {

	@Test
	public void anotherUserCommentsOnAPost() throws Exception {
		// user 1 won product 102's period and posted about it
		server.store.drawSeconds = 0;
		// With drawSeconds 0, selling all 10 shares draws period 102 at once. It then has the
		// winner code the info screen must show.
		JSONObject period = server.store.find("periods", "id", "102");
		Periods.buy(server.store, user("1"), period, 10, "android");
		server.store.insert("bask", "sd_id", new JSONObject().put("sd_shopid", "102").put("sd_sid", "102").put("sd_userid", "1")
				.put("sd_title", "耳机到手").put("sd_content", "音质不错").put("sd_time", server.store.time())
				.put("sd_photolist", new JSONArray().put(server.store.img("a")).put(server.store.img("b"))).put("sd_ping", 0));
		login("2");

		BaskActivity all = open(BaskActivity.class, new Intent());
		until(() -> list(all).contains("耳机到手"));
		clickRow(all, 0);
		BaskInfoActivity info = follow(all, BaskInfoActivity.class);
		String code = period.getString("q_user_code");
		until(() -> text(info, R.id.but_winner_code).contains(code));
		assertEquals("小明", text(info, R.id.but_winner_user));
		assertEquals("音质不错", text(info, R.id.but_bask_content));
		// The photo list has one row per entry of sd_photolist, two here.
		assertEquals(2, ((ListView) info.findViewById(R.id.mListView)).getAdapter().getCount());

		// A send with an empty box is refused on the phone. The second send waits for the server's
		// toast, then for the new comment and a count of 1, with the box cleared.
		click(info, R.id.bask_talk_btn);
		assertEquals("评论内容不得为空！", toast());
		type(info, R.id.bask_talk, "恭喜恭喜");
		click(info, R.id.bask_talk_btn);
		until(() -> "添加评论成功".equals(toast()) && texts(info.findViewById(R.id.mListView2)).contains("恭喜恭喜"));
		assertTrue(texts(info.findViewById(R.id.mListView2)).contains("小红"));
		until(() -> "1".equals(text(info, R.id.bask_talk_nums)));
		assertEquals("", text(info, R.id.bask_talk));
		assertEquals(1, server.store.rows("comments").size());
	}
}
