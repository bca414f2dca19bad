package com.sollenix.duobao.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.UserInfo;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.setting.AccountSettingActivity;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;

public class LoginTest extends AppTest {

	/** An empty and a wrong password are refused, a login is restored on the next start, logging out ends it and removes the push alias. */
	@Test
	public void logInKeepsTheLoginAndLogsOut() throws Exception {
		SPManage sp = new SPManage(p2pApp.getApp());
		sp.setGoRegToast(true);
		sp.setShowBoot(true);
		MainActivity main = open(MainActivity.class, new Intent());
		click(main, R.id.but_my);
		tab(main, 4).findViewById(R.id.but_p_reg).performClick();
		RegActivity reg = follow(main, RegActivity.class);
		click(reg, R.id.text_right);
		LoginActivity login = follow(reg, LoginActivity.class);

		type(login, R.id.edit_p_phone, "13800000001");
		click(login, R.id.but_p_ok);
		assertEquals("密码不得为空", toast());
		type(login, R.id.edit_p_pass, "000000");
		click(login, R.id.but_p_ok);
		until(() -> "密码错误".equals(toast()));
		UserInfo user = p2pApp.getApp().getUserInfo();
		assertFalse(user.isLogin());

		type(login, R.id.edit_p_pass, "123456");
		click(login, R.id.but_p_ok);
		until(user::isLogin);
		follow(login, MainActivity.class);
		assertEquals("小明", user.getUserNames());
		assertEquals("13800000001", sp.getLastUserPhone());

		// the app is started again: the saved login is restored
		user.init();
		relaunch();
		assertEquals(1, user.getUserID());

		// log out from the account settings: the next start restores nobody
		JSONObject before = user.getUserData();
		AccountSettingActivity settings = open(AccountSettingActivity.class, new Intent());
		until(() -> user.getUserData() != before);  // its 21011 answer has come
		Field field = PushAgent.class.getDeclaredField("mAliases");
		field.setAccessible(true);
		Map<?, ?> aliases = (Map<?, ?>) field.get(PushAgent.getInstance(p2pApp.getApp()));
		until(() -> aliases.containsValue("1"));
		ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));  // a busy background
		click(settings, R.id.but_exit);
		assertFalse(user.isLogin());
		until(() -> !aliases.containsValue("1"));  // the user's push alias is removed
		follow(settings, MainActivity.class);
		relaunch();
		assertFalse(user.isLogin());
	}
}
