package com.sollenix.duobao.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.Dralalia.tool.uiTool;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.view.lists.ProjectInfoRecordActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.main.RegActivity;
import com.sollenix.duobao.view.main.ZoneActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.setting.AccountSettingActivity;
import com.sollenix.duobao.view.setting.MoreActivity;
import com.sollenix.duobao.view.user.account.MoneyRecordActivity;
import com.sollenix.duobao.view.user.account.RechargeActivity;
import com.sollenix.duobao.view.user.account.RewardListActivity;
import com.sollenix.duobao.view.user.account.ScoreRecordActivity;
import com.sollenix.duobao.view.user.recommend.RecommendActivity;
import com.sollenix.duobao.view.user.recommend.RecommendFriendActivity;
import com.sollenix.duobao.view.user.recommend.RecommendMoneyActivity;
import com.sollenix.duobao.view.user.signin.SignInActivity;
import com.sollenix.duobao.view.user.tender.TenderBaskActivity;
import com.sollenix.duobao.view.user.tender.TenderGetActivity;
import com.sollenix.duobao.view.user.tender.TenderRecordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubserver.Periods;

public class MeTest extends AppTest {

	MainActivity main;

	/** Switches to a tab; answers the view of the me tab (the parent of its login form). */
	View tab(int button) {
		if (main == null) {
			main = openMain();
		}
		click(main, button);
		View login = main.findViewById(R.id.activity_login_content);
		return login == null ? null : (View) login.getParent();
	}

	/** Clicks a view of the me tab and checks the screen it starts. */
	void opens(View v, Class<? extends Activity> cls) {
		v.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
	}

	/** Logged out the tab offers login and register; logged in it shows the user from 21011 and opens its screens. */
	@Test
	public void meTabLogsInShowsTheUserAndOpensItsScreens() throws Exception {
		View me = tab(R.id.but_my);
		assertEquals("请先登录", text(me, R.id.text_tit));
		assertEquals(View.VISIBLE, me.findViewById(R.id.activity_login_content).getVisibility());
		opens(me.findViewById(R.id.but_p_reg), RegActivity.class);

		((EditText) me.findViewById(R.id.edit_p_phone)).setText("13800000001");
		((EditText) me.findViewById(R.id.edit_p_pass)).setText("123456");
		me.findViewById(R.id.but_p_ok).performClick();
		until(() -> p2pApp.getApp().getUserInfo().isLogin());
		follow(main, MainActivity.class);
		until(() -> "账户中心".equals(text(me, R.id.text_tit)) && "小明".equals(text(me, R.id.but_nickname)));
		assertEquals(View.GONE, me.findViewById(R.id.activity_login_content).getVisibility());

		// the server's balance and points change; coming back to the tab shows them (21011)
		user("1").put("money", 480).put("score", 1020);
		tab(R.id.but_home);
		tab(R.id.but_my);
		until(() -> "480.0 元".equals(text(me, R.id.but_use_money)));
		assertEquals("1020", text(me, R.id.but_use_score));

		opens(me.findViewById(R.id.but_recharge), RechargeActivity.class);
		opens(me.findViewById(R.id.but_more), MoreActivity.class);
		opens(me.findViewById(R.id.text_right), MoreActivity.class);
		opens(me.findViewById(R.id.nine_1), TenderRecordActivity.class);
		opens(me.findViewById(R.id.nine_2), MoneyRecordActivity.class);
		opens(me.findViewById(R.id.nine_3), ScoreRecordActivity.class);
		opens(me.findViewById(R.id.nine_4), RewardListActivity.class);
		opens(me.findViewById(R.id.nine_5), RecommendActivity.class);
		opens(me.findViewById(R.id.nine_6), TenderGetActivity.class);
		opens(me.findViewById(R.id.nine_7), TenderBaskActivity.class);
		me.findViewById(R.id.nine_8).performClick();
		MQConversationActivity chat = follow(main, MQConversationActivity.class);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("tel: 13800000001"));
		me.findViewById(R.id.but_headpic_img).performClick();
		ZoneActivity zone = follow(main, ZoneActivity.class);
		until(() -> "小明".equals(text(zone, R.id.but_nickname)));

		// log out from the account settings: the tab asks for a login again
		JSONObject before = p2pApp.getApp().getUserInfo().getUserData();
		me.findViewById(R.id.nine_9).performClick();
		AccountSettingActivity setting = follow(main, AccountSettingActivity.class);
		until(() -> p2pApp.getApp().getUserInfo().getUserData() != before);  // its 21011 answer has come
		click(setting, R.id.but_exit);
		assertFalse(p2pApp.getApp().getUserInfo().isLogin());
		main = follow(setting, MainActivity.class);
		assertEquals("请先登录", text(tab(R.id.but_my), R.id.text_tit));
	}

	/** One sign-in a day gives points, shown in the sign-in ledger; a second one the same day is refused. */
	@Test
	public void signInOnceADay() throws Exception {
		login("1");
		tab(R.id.but_home);
		main.findViewById(R.id.menu_sign).performClick();
		SignInActivity sign = follow(main, SignInActivity.class);
		main.findViewById(R.id.menu_sign).performClick();
		SignInActivity before = follow(main, SignInActivity.class);
		until(() -> sign.findViewById(R.id.but_ok).isEnabled() && before.findViewById(R.id.but_ok).isEnabled());
		assertEquals("1000", text(sign, R.id.sign_score));

		click(sign, R.id.but_ok);
		until(() -> "签到成功，获得10福分".equals(toast()));
		until(() -> list(sign).contains("签到") && "1010".equals(text(sign, R.id.sign_score)));
		assertTrue(list(sign).contains("+10"));
		assertFalse(sign.findViewById(R.id.but_ok).isEnabled());

		// a screen opened before the sign-in tries again: the server refuses
		click(before, R.id.but_ok);
		until(() -> "今天已经签到过了，明天再来吧".equals(toast()));
		assertEquals(1010, user("1").getInt("score"));
	}

	/** The invite link, its QR code, the invited friends and the commission the server holds. */
	@Test
	public void inviteShowsLinkQrCodeFriendsAndCommission() throws Exception {
		login("1");
		server.store.ledger("1", "佣金提成", "1", "福分", 25);
		server.store.ledger("1", "签到", "1", "福分", 10);
		tab(R.id.but_my).findViewById(R.id.nine_5).performClick();
		RecommendActivity rec = follow(main, RecommendActivity.class);
		String link = server.getBaseUrl() + "/invite/1";
		until(() -> link.equals(text(rec, R.id.textview_url)));
		assertEquals("2", text(rec, R.id.textview_count));
		assertEquals("25", text(rec, R.id.textview_reward));

		Bitmap qr = ((BitmapDrawable) ((ImageView) rec.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		// the image is the code alone: read it as such (the default detector misses a few links, by their port)
		assertEquals(link, new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

		click(rec, R.id.recommend_friend);
		RecommendFriendActivity friends = follow(rec, RecommendFriendActivity.class);
		until(() -> list(friends).contains("小红"));
		assertTrue(list(friends).contains("138****0003\n注册时间：2024-05-03 18:30:00"));

		click(rec, R.id.recommend_info);
		RecommendMoneyActivity money = follow(rec, RecommendMoneyActivity.class);
		until(() -> list(money).contains("佣金提成"));
		assertTrue(list(money).contains("福分：+25"));
		assertFalse(list(money).contains("签到"));
	}

	/** From a period's records, another user's zone shows their name, the shares they bought and what they won (once, also after a new intent). */
	@Test
	public void anotherUsersZoneShowsTheirShares() throws Exception {
		server.store.drawSeconds = 0;
		Periods.buy(server.store, user("2"), server.store.find("periods", "id", "106"), 5, "android");  // sold out: 小红 wins
		Periods.buy(server.store, user("2"), server.store.find("periods", "id", "102"), 3, "android");
		login("1");
		String title = server.store.find("products", "sid", "102").getString("title");
		ProjectInfoRecordActivity records = open(ProjectInfoRecordActivity.class, new Intent().putExtra(uiTool.sJsonIntent, "{\"id\":\"102\"}"));
		until(() -> list(records).contains("小红"));
		clickRow(records, 0);
		ActivityController<ZoneActivity> zc = Robolectric.buildActivity(ZoneActivity.class, shadowOf(records).getNextStartedActivity()).setup();
		ZoneActivity zone = zc.get();
		until(() -> list(zone).contains(title));
		assertEquals("小红", text(zone, R.id.but_nickname));
		until(() -> "8".equals(text(zone, R.id.but_point)));
		String won = server.store.find("products", "sid", "106").getString("title");
		((android.widget.RadioButton) zone.findViewById(R.id.home_top_menu_2)).setChecked(true);
		until(() -> list(zone).contains(won) && !list(zone).contains(title));

		// the zone comes back with a new intent: page 1 is loaded once, each prize listed once
		zc.pause().newIntent(zone.getIntent()).resume();  // as Android delivers it: paused, new intent, resumed
		settle();
		assertEquals(2, list(zone).split(won, -1).length);
	}
}
