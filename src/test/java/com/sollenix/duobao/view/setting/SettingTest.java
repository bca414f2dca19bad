/*
 * Exercises the account screens of user 1 against the server store. It covers changing the avatar
 * through the album pick and crop intents, which the test answers itself, adding, editing and
 * defaulting addresses through the province picker popup, and the entries of the more screen. The
 * helpers share the main field: me opens the main screen on its me tab, and settings goes on from
 * there to the account settings and waits for the nickname. Results are checked both in the views
 * and in the server's rows.
 */
package com.sollenix.duobao.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Dralalia.tool.uiTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.UISwitchButton;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.webview.BaseWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

public class SettingTest extends AppTest {

	/**
	 * Set by me and used afterwards by settings and the tests to follow activities started from
	 * the main screen.
	 */
	MainActivity main;

	/** A view of the me tab, logged in as uid when given. */
	View me(String uid) throws Exception {
		// With null the me tab is shown without logging anyone in.
		if (uid != null) {
			login(uid);
		}
		main = openMain();
		click(main, R.id.but_my);
		// The me tab is reached through the parent of its login-content view.
		return (View) main.findViewById(R.id.activity_login_content).getParent();
	}

	AccountSettingActivity settings() throws Exception {
		// nine_9 on the me tab opens the account settings. Waiting for the nickname 小明 makes sure
		// the account data has loaded before callers use the screen.
		me("1").findViewById(R.id.nine_9).performClick();
		AccountSettingActivity set = follow(main, AccountSettingActivity.class);
		until(() -> "小明".equals(text(set, R.id.but_nickname_txt)));
		return set;
	}

	static View popup(int id) {
		// Finds id in the content of the popup window the application showed last.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.getContentView().findViewById(id);
	}

	/** Picks a picture in the album and crops it, as the system screens would answer. */
	static Intent pickAndCrop(AccountSettingActivity set, int color) throws Exception {
		// Advancing the looper one second keeps this click from being taken as a double click of
		// the previous one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double click
		click(set, R.id.but_headpic);
		popup(R.id.btn_album).performClick();
		Intent pick = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 60 × 60 picture filled with the given color is written to the cache dir and returned
		// as the result of the pick.
		File picture = new File(set.getCacheDir(), "album.png");
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(set).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent names its output file in EXTRA_OUTPUT. The test writes the JPEG there
		// itself and returns the crop intent, so the caller chooses the crop's result code.
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return crop;
	}

	/** A picture from the album, cropped, becomes the avatar on the server and in the app; a cancelled crop uploads nothing. */
	@Test
	public void newAvatarIsUploadedAndShown() throws Exception {
		AccountSettingActivity set = settings();
		assertEquals("138****0001", text(set, R.id.but_phone_txt));
		String old = user("1").getString("img");
		// A cancelled crop must leave the img field unchanged and add no photo whose name starts
		// with avatar-.
		shadowOf(set).receiveResult(pickAndCrop(set, 0xff33cc66), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(old, user("1").getString("img"));
		assertTrue(server.store.rows("photos").stream().noneMatch(p -> p.optString("name").startsWith("avatar-")));

		shadowOf(set).receiveResult(pickAndCrop(set, 0xff3366cc), Activity.RESULT_OK, new Intent());
		until(() -> "修改头像成功！".equals(toast()));
		String img = user("1").getString("img");
		assertNotEquals(old, img);
		// The new img must end in .jpg, and its file name, without the path and the four-character
		// ".jpg", must name a row in photos. For example, …/avatar-x.jpg looks up avatar-x.
		assertTrue(img.endsWith(".jpg") && server.store.find("photos", "name", img.substring(img.lastIndexOf('/') + 1, img.length() - 4)) != null);

		// the next 21011 gives the app the new picture
		settings();
		until(() -> img.equals(p2pApp.getApp().getUserInfo().getUserData().optString("img")));
	}

	/** Fills the add/edit screen; picks the province at index province in the picker. */
	static void fill(Activity a, String name, String phone, int province, String place) {
		type(a, R.id.edit_username, name);
		type(a, R.id.edit_phone, phone);
		click(a, R.id.edit_city);
		// The city picker is the latest popup. Its child 0 is a bar whose last child confirms, and
		// its child 1 holds the province list as its first child.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView provinces = (ListView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		provinces.performItemClick(null, province, 0);
		ViewGroup bar = (ViewGroup) root.getChildAt(0);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		type(a, R.id.edit_place, place);
	}

	/** Two addresses added, one with an empty name refused, one edited and made default. */
	@Test
	public void addressesAreAddedEditedAndMadeDefault() throws Exception {
		AccountSettingActivity set = settings();
		click(set, R.id.but_address);
		ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class, shadowOf(set).getNextStartedActivity()).setup();
		AddressListActivity list = c.get();

		// Each row gives name, phone, province index and street. The first row has an empty name
		// and must be refused, which leaves two addresses saved.
		String[][] adds = {{"", "13900000001", "1", "西湖路1号"}, {"张三", "13900000001", "0", "天河路1号"}, {"李四", "13900000002", "1", "文三路2号"}};
		for (String[] a : adds) {
			click(list, R.id.text_right);
			AddressAddActivity add = follow(list, AddressAddActivity.class);
			fill(add, a[0], a[1], Integer.parseInt(a[2]), a[3]);
			click(add, R.id.but_p_ok);
			// An empty name is refused on the screen with a toast, and the add screen stays open.
			if (a[0].isEmpty()) {
				assertEquals("收货人不得为空！", toast());
				assertFalse(add.isFinishing());
			} else {
				until(add::isFinishing);
				assertEquals("添加成功", toast());
			}
		}
		// After the pause and resume, the test waits until the list shows the newly added 李四.
		c.pause().resume();
		until(() -> list(list).contains("李四"));
		assertTrue(list(list).contains("张三"));
		// Province index 1 gives 浙江省-杭州市-西湖区 before the street, while index 0 gives 广东省-广州市-天河区,
		// as the edit screen shows below.
		assertTrue(list(list).contains("浙江省-杭州市-西湖区 文三路2号"));
		assertEquals(2, server.store.where("addresses", "uid", "1").size());

		// 张三's address (the second row) gets a new street and becomes the default
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.ScrollView_pull)).getRefreshableView();
		// Header views come before the data rows in the ListView, so the second address sits at
		// header count + 1.
		int pos = rows.getHeaderViewsCount() + 1;
		rows.performItemClick(rows.getChildAt(pos), pos, 0);
		ActivityController<AddressEditActivity> ec = Robolectric.buildActivity(AddressEditActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		AddressEditActivity edit = ec.get();
		assertEquals("广东省-广州市-天河区", text(edit, R.id.edit_city));
		type(edit, R.id.edit_place, "天河路9号");
		((UISwitchButton) edit.findViewById(R.id.switch_btn)).setChecked(true);
		// Stopping and restarting the edit screen must not reset the typed street.
		ec.pause().stop().restart().resume();  // the user leaves the app briefly: the edits stay
		assertEquals("天河路9号", text(edit, R.id.edit_place));
		click(edit, R.id.but_p_ok);
		until(edit::isFinishing);
		assertEquals("编辑地址成功", toast());
		c.pause().resume();
		until(() -> list(list).contains("天河路9号"));
		List<JSONObject> saved = server.store.where("addresses", "uid", "1");
		// In the server's list, 张三's row at index 1 becomes Y and the other row N, so making one
		// address the default cleared the other.
		assertEquals("N", saved.get(0).getString("default"));
		assertEquals("Y", saved.get(1).getString("default"));
		// item_4 marks the default row: it is visible for 张三 at pos and gone for the row above it.
		assertEquals(View.VISIBLE, rows.getChildAt(pos).findViewById(R.id.item_4).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(pos - 1).findViewById(R.id.item_4).getVisibility());
	}

	/** The more screen: about us (21032) in a web page, online chat, sharing the app and the update check. */
	@Test
	public void moreScreenEntriesOpen() throws Exception {
		me(null).findViewById(R.id.text_right).performClick();
		MoreActivity more = follow(main, MoreActivity.class);
		assertEquals("V1.0", text(more, R.id.but_update_app_tag));
		click(more, R.id.top_menu_1);
		// The about page starts only once the server's answer arrives, so the test waits for a
		// started activity.
		until(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent about = shadowOf(more).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), about.getComponent().getClassName());
		JSONObject page = new JSONObject(about.getStringExtra(uiTool.sJsonIntent));
		assertEquals("关于我们", page.getString("title"));
		// The page URL is built on server.getBaseUrl(), so the web page is loaded from the same
		// server the test set up.
		assertEquals(server.getBaseUrl() + "/about-us", page.getString("url"));

		click(more, R.id.but_chat_online);
		follow(more, MQConversationActivity.class);
		click(more, R.id.but_share_app);
		// Sharing opens a dialog whose texts include 朋友圈.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("朋友圈"));
		click(more, R.id.but_update_app);
		// When the server offers no newer version, the update check answers with this toast.
		assertEquals("当前已是最新版本", toast());
	}
}
