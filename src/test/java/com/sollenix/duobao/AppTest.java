package com.sollenix.duobao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.main.WelComeActivity;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AccountMethods;
import stubserver.StubServer;

/** Base of the app's tests: a fresh replacement server on this machine, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0);
		Configs.sWebUrl = server.getBaseUrl();
		Configs.sWebInterfaceUrl = server.getBaseUrl() + "/interface";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The user as the server holds it. */
	protected JSONObject user(String uid) {
		return server.store.find("users", "uid", uid);
	}

	/** Logs the user in (the app holds the server's view of the user, as after a login); answers the user. */
	protected JSONObject login(String uid) throws Exception {
		JSONObject user = user(uid);
		p2pApp.getApp().getUserInfo().setUserData(AccountMethods.view(user));
		return user;
	}

	/** Runs the main looper until cond holds (server answers come from other threads). */
	protected static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending server answers arrive for a moment. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		c.setup();
		return c.get();
	}

	/** Opens the screen that activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return open(expected, next);
	}

	/** The main screen, the go-register dialog of the first start already seen. */
	protected static MainActivity openMain() {
		new SPManage(p2pApp.getApp()).setGoRegToast(true);
		return open(MainActivity.class, new Intent());
	}

	/** The app is started again from its launcher screen, up to the main screen. */
	protected static void relaunch() {
		WelComeActivity welcome = open(WelComeActivity.class, new Intent());
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(welcome).peekNextStartedActivity() != null;
		});
		follow(welcome, MainActivity.class);
	}

	/** The view of tab i (0 home .. 4 me) of the main screen. */
	protected static View tab(MainActivity main, int i) {
		try {
			java.lang.reflect.Field f = main.getClass().getDeclaredField("PagerAdapter_");
			f.setAccessible(true);
			return ((com.Dralalia.fragment.bclFragmentPagerAdapter) f.get(main)).getItem(i).getView();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** All texts shown under a view, one per line. */
	protected static String texts(View v) {
		StringBuilder out = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The texts of a list screen's pull-to-refresh list. */
	protected static String list(Activity a) {
		return texts(a.findViewById(R.id.ScrollView_pull));
	}

	/** Taps the given data row (counted after the headers) of a list screen's pull-to-refresh list. */
	protected static void clickRow(Activity a, int row) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.ScrollView_pull)).getRefreshableView();
		int pos = lv.getHeaderViewsCount() + row;
		lv.performItemClick(lv.getChildAt(pos), pos, 0);
	}
}
