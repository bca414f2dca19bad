/*
 * Checks the start-up path and the main screen's navigation. The welcome screen hands over to a
 * two-page guide and then to MainActivity, and each screen finishes as it goes. A saved login is
 * restored on relaunch. The bottom buttons and an item extra passed to onNewIntent pick pager
 * pages, and two back presses leave for the home screen.
 */
package com.sollenix.duobao.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.Dralalia.tool.uiTool;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTest {

	@Test
	public void firstLaunchShowsGuideThenSavedLoginIsRestored() throws Exception {
		WelComeActivity welcome = open(WelComeActivity.class, new Intent());
		BootActivity boot = follow(welcome, BootActivity.class);
		assertTrue(welcome.isFinishing());
		ViewPager pages = (ViewPager) boot.findViewById(R.id.slide_view);
		// The guide has two pages: tapping page 0 moves to page 1, and tapping page 1 opens the
		// main screen.
		assertEquals(2, pages.getAdapter().getCount());
		pages.getChildAt(0).performClick();
		assertEquals(1, pages.getCurrentItem());
		pages.getChildAt(1).performClick();
		follow(boot, MainActivity.class);
		assertTrue(boot.isFinishing());

		// a login saved the user; the app is started again
		p2pApp.getApp().getUserInfo().setUserData(new JSONObject("{\"uid\":\"7\",\"password\":\"p\",\"mobile\":\"13800000007\"}"));
		// Both the user data and the saved password are set before init, so relaunch has a login
		// to restore. The uid "7" in the JSON is read back as the number 7.
		new SPManage(p2pApp.getApp()).setLastUserPwd("p");
		p2pApp.getApp().getUserInfo().init();
		relaunch();
		assertEquals(7, p2pApp.getApp().getUserInfo().getUserID());

		// the welcome screen is gone once the main screen is up: back from the main screen leaves the app
		WelComeActivity again = open(WelComeActivity.class, new Intent());
		// The welcome screen starts its next activity only after looper time passes. Each poll
		// therefore advances the paused main looper by 100 ms before it checks for a started
		// activity.
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(again).peekNextStartedActivity() != null;
		});
		follow(again, MainActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void tabsSwitchAndItemThreeOpensCart() throws Exception {
		MainActivity main = openMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_indexpager);
		click(main, R.id.but_found);
		assertEquals(2, pager.getCurrentItem());
		click(main, R.id.but_my);
		assertEquals(4, pager.getCurrentItem());
		assertEquals("请先登录", text(tab(main, 4), R.id.text_tit));

		// The extra carries the JSON {"item":3}, the same shape the product list's cart button
		// sends, and it selects pager page 3.
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra(uiTool.sJsonIntent, "{\"item\":3}"));
		// The main looper is drained so that any work the new intent posted has run before the
		// page is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("清单", text(tab(main, 3), R.id.text_tit));

		// back twice leaves for the home screen
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		// The first back press only shows the toast and starts nothing.
		assertNull(shadowOf(main).peekNextStartedActivity());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
