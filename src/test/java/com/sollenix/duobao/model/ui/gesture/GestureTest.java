/*
 * Robolectric tests that drive the gesture lock screens with simulated finger drawings, then check
 * their tips and toasts and the gesture SPManage keeps. SPManage holds the gesture as a list
 * string such as "[1, 2, 3, 6, 9]", or an empty string when none is set. Screens are reached by
 * clicking in one activity and taking the next started one with follow, so the order of clicks is
 * the order of screens. The screen helper turns the phone screen off and on, and draw turns cell
 * numbers into one DOWN, MOVE and UP touch sequence over the lock grid.
 */
package com.sollenix.duobao.model.ui.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.gesture.model.GestureLockViewGroup;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.p2pApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GestureTest extends AppTest {

	private SPManage sp;

	/**
	 * Runs before each test, so every test starts logged in as user 1 and reads the gesture
	 * through a fresh SPManage on the application context.
	 */
	@Before
	public void logIn() throws Exception {
		login("1");
		sp = new SPManage(p2pApp.getApp());
	}

	/** Set (a different second drawing refused), verify after screen off/on, change, forgot + set again, close. */
	@Test
	public void setVerifyChangeForgetAndClose() throws Exception {
		open(MainActivity.class, new Intent());
		ActivityController<GestureManageActivity> mc = manage();
		GestureManageActivity manage = mc.get();
		assertEquals(View.GONE, manage.findViewById(R.id.show_edit).getVisibility());
		click(manage, R.id.switch_btn);
		GestureEditActivity edit = follow(manage, GestureEditActivity.class);
		// The first drawing only asks for a confirmation. Nothing is saved until the same cells
		// are drawn a second time, as the empty gesture after the mismatch shows.
		draw(edit, 1, 2, 3, 6, 9);
		assertEquals("再次确认手势密码", text(edit, R.id.gesture_tip));
		draw(edit, 1, 4, 7, 8);
		assertEquals("与上一次绘制不一致，请重新绘制", text(edit, R.id.gesture_tip));
		assertEquals("", sp.getGesture());
		draw(edit, 1, 2, 3, 6, 9);
		assertEquals("手势密码设置成功", toast());
		assertEquals("[1, 2, 3, 6, 9]", sp.getGesture());
		goesHome(edit);

		// back in the settings: the screen goes off and on; one lock screen for all live screens
		mc = manage();
		manage = mc.get();
		// The settings screen is built again after the edit screen, so show_edit reflects the
		// gesture now saved.
		assertEquals(View.VISIBLE, manage.findViewById(R.id.show_edit).getVisibility());
		// Turning the screen off and on while settings is shown starts the verify screen. Once
		// follow has taken it, no further start is queued, so exactly one lock screen opens.
		screen(mc);
		GestureVerifyActivity verify = follow(manage, GestureVerifyActivity.class);
		assertNull(shadowOf(manage).getNextStartedActivity());
		draw(verify, 1, 2, 3, 6);
		// One wrong drawing leaves four tries, so five are allowed in all. The verify screen stays
		// open until the right gesture finishes it.
		assertEquals("密码错误，还可以再输入4次", text(verify, R.id.gesture_tip));
		assertFalse(verify.isFinishing());
		draw(verify, 1, 2, 3, 6, 9);
		assertTrue(verify.isFinishing());
		// Resumes the settings screen the lock covered, so the menu clicks below act on a live
		// screen.
		mc.resume();

		click(manage, R.id.user_menu_item_2);
		GestureChangeActivity change = follow(manage, GestureChangeActivity.class);
		draw(change, 1, 4, 7, 8);
		assertEquals("密码错误", text(change, R.id.gesture_tip));
		draw(change, 1, 2, 3, 6, 9);
		assertEquals("请绘制新手势密码", text(change, R.id.gesture_tip));
		draw(change, 7, 8, 9, 6);
		draw(change, 7, 8, 9, 6);
		assertEquals("修改手势密码成功！", toast());
		assertEquals("[7, 8, 9, 6]", sp.getGesture());

		click(manage, R.id.user_menu_item_3);
		GestureForgotActivity forgot = follow(manage, GestureForgotActivity.class);
		type(forgot, R.id.edit_p_phone, "13800000001");
		type(forgot, R.id.edit_p_pass, "123456");
		click(forgot, R.id.but_p_ok);
		// The forgot screen checks the login password with the server, so the test waits for the
		// toast. A right password clears the gesture.
		until(() -> "手势密码已关闭！".equals(toast()));
		assertEquals("", sp.getGesture());
		goesHome(forgot);
		manage = manage().get();
		// With no gesture set, the switch opens the edit screen. With one set, the same switch
		// opens the close screen, which asks for the current gesture.
		click(manage, R.id.switch_btn);
		edit = follow(manage, GestureEditActivity.class);
		draw(edit, 3, 5, 7, 8, 9);
		draw(edit, 3, 5, 7, 8, 9);
		assertEquals("[3, 5, 7, 8, 9]", sp.getGesture());
		goesHome(edit);

		manage = manage().get();
		click(manage, R.id.switch_btn);
		GestureCloseActivity close = follow(manage, GestureCloseActivity.class);
		draw(close, 1, 2, 3, 6, 9);
		assertEquals("密码错误", text(close, R.id.gesture_tip));
		draw(close, 3, 5, 7, 8, 9);
		assertEquals("成功关闭手势密码！", toast());
		assertEquals("", sp.getGesture());
	}

	/** Too short a drawing is not a try, back does not unlock, a wrong login keeps the lock, five wrong tries log out; the set screen then closes. */
	@Test
	public void wrongTriesRunOutAndAskForTheLogin() throws Exception {
		// Saves the gesture directly, so the lock appears without drawing through the edit screen.
		sp.setGesture("[1, 2, 3, 6, 9]");
		ActivityController<GestureManageActivity> mc = manage();
		screen(mc);
		GestureVerifyActivity verify = follow(mc.get(), GestureVerifyActivity.class);
		assertEquals("忘记手势密码", text(verify, R.id.gesture_bottom_left));
		// Back on the lock screen leaves it open.
		verify.onBackPressed();
		assertFalse(verify.isFinishing());
		// Three cells are below the four-cell minimum. The count below shows this try is not used
		// up.
		draw(verify, 1, 2, 3);
		assertEquals("最少连接4个点, 请重新输入", text(verify, R.id.gesture_tip));

		click(verify, R.id.gesture_bottom_left);
		GestureForgotActivity forgot = follow(verify, GestureForgotActivity.class);
		type(forgot, R.id.edit_p_phone, "13800000001");
		type(forgot, R.id.edit_p_pass, "000000");
		click(forgot, R.id.but_p_ok);
		until(() -> "密码错误".equals(toast()));
		assertEquals("[1, 2, 3, 6, 9]", sp.getGesture());

		// These are the right cells in reverse. Four of them leave one try, and the fifth clears
		// the gesture, logs out and starts the login screen.
		for (int i = 0; i < 4; i++) {
			draw(verify, 9, 6, 3, 2, 1);
		}
		assertEquals("密码错误，还可以再输入1次", text(verify, R.id.gesture_tip));
		draw(verify, 9, 6, 3, 2, 1);
		assertEquals("手势密码错误次数过多，请重新登录", toast());
		assertTrue(verify.isFinishing());
		assertFalse(p2pApp.getApp().getUserInfo().isLogin());
		assertEquals("", sp.getGesture());
		follow(verify, LoginActivity.class);

		// logged out, the set screen goes to the main screen and closes (back there does not reopen it)
		GestureEditActivity edit = open(GestureEditActivity.class, new Intent());
		// Once logged out, the edit screen sends the user to the main screen and finishes itself.
		goesHome(edit);
		assertTrue(edit.isFinishing());
	}

	/** The screen went to the main screen (singleTask: it is already open below). */
	private static void goesHome(Activity a) {
		assertEquals(MainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static ActivityController<GestureManageActivity> manage() {
		return Robolectric.buildActivity(GestureManageActivity.class, new Intent()).setup();
	}

	/** The screen goes off (the shown screen stops) and on again, as the system tells the app. */
	private static void screen(ActivityController<?> shown) {
		// Off is sent before the shown screen stops and on after it. Idling the main looper last
		// lets the receivers and any activity start run before the test looks for the lock screen.
		p2pApp.getApp().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shown.pause().stop();
		p2pApp.getApp().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws through the cells (1..9, row by row) with one finger, as a user touches the screen. */
	private static void draw(Activity a, int... cells) {
		// A grid with zero width would put every touch at one point, so the test fails early
		// instead.
		GestureLockViewGroup g = (GestureLockViewGroup) a.findViewById(R.id.gesture_container);
		assertTrue(g.getWidth() > 0);
		int[] at = new int[2];
		g.getLocationInWindow(at);
		// The grid is a square of three cells on the shorter side, centred in the view. Left and
		// top are its corner in window coordinates.
		float cell = Math.min(g.getWidth(), g.getHeight()) / 3f;
		float left = at[0] + (g.getWidth() - 3 * cell) / 2;
		float top = at[1] + (g.getHeight() - 3 * cell) / 2;
		long down = SystemClock.uptimeMillis();
		// The loop runs one step past the last cell. Step 0 is DOWN on the first cell, middle
		// steps MOVE to each next cell, and the extra step is UP on the last cell again. For cells
		// 1, 2, 3 that gives DOWN, MOVE, MOVE, UP.
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Cell 6 gives c = 5, so column 5 % 3 = 2 and row 5 / 3 = 1, and the touch lands at
			// the cell's centre, left + 2.5 cells and top + 1.5 cells. Each event comes 20 ms
			// after the one before it.
			MotionEvent e = MotionEvent.obtain(down, down + 20 * i, action,
					left + cell * (c % 3 + 0.5f), top + cell * (c / 3 + 0.5f), 0);
			a.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
