/*
 * Drives the registration screen against the test server. A new phone gets an SMS code, which the
 * test reads from the server store and types in to finish registration and log in. A registered
 * phone and a wrong code are turned away and leave no user row. Each test starts from an opened
 * activity and waits with until for replies that arrive asynchronously.
 */
package com.sollenix.duobao.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.Dralalia.tool.MD5;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.SmsData;
import com.sollenix.duobao.controller.data.UserInfo;
import com.sollenix.duobao.view.p2pApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountMethods;

public class RegTest extends AppTest {

	/** The go-register dialog of the first start leads to a registration that logs the new user in. */
	@Test
	public void newUserRegistersWithTheSmsCode() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		// The first start shows the go-register dialog, and clicking its bottom button is what
		// leads to RegActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.goreg_bottom).performClick();
		RegActivity reg = follow(main, RegActivity.class);

		click(reg, R.id.textview_protocol);
		RegProtocolActivity protocol = follow(reg, RegProtocolActivity.class);
		until(() -> text(protocol, R.id.textview_content).length() > 0);

		type(reg, R.id.edit_p_phone, "13900000009");
		type(reg, R.id.edit_p_pass, "abc123");
		click(reg, R.id.but_send);
		until(() -> "发送验证码成功，请查收！".equals(toast()));
		assertTrue(text(reg, R.id.but_send).endsWith("秒后重新获取"));
		// The code is read for this phone from the server's store, where the SMS text would come
		// from, because the app is not expected to hold it.
		String sms = AccountMethods.code(server.store, "13900000009", "1001");  // what the SMS says
		assertNotEquals(sms, SmsData.sRegSmsPhone);  // the code stays on the server

		type(reg, R.id.edit_p_checkcode, sms);
		click(reg, R.id.but_p_ok);
		UserInfo user = p2pApp.getApp().getUserInfo();
		until(user::isLogin);
		follow(reg, MainActivity.class);
		assertEquals("13900000009", user.getUserPhone());
		// The server row for the new uid stores the MD5 of the typed password, not the password
		// itself.
		assertEquals(MD5.md5("abc123"), server.store.find("users", "uid", user.getUserID()).getString("password"));
		assertEquals("注册成功", toast());
	}

	/** A registered phone gets no code (the server's message, the countdown stops); the server refuses a wrong code. */
	@Test
	public void takenPhoneAndWrongCodeAreRefused() throws Exception {
		RegActivity reg = open(RegActivity.class, new Intent());
		type(reg, R.id.edit_p_phone, "13800000001");
		type(reg, R.id.edit_p_pass, "abc123");
		click(reg, R.id.but_send);
		until(() -> "该手机号码已注册".equals(toast()));
		// The send button is enabled again, so the countdown did not keep running after the
		// refusal.
		assertTrue(reg.findViewById(R.id.but_send).isEnabled());

		type(reg, R.id.edit_p_phone, "13900000008");
		click(reg, R.id.but_send);
		until(() -> "发送验证码成功，请查收！".equals(toast()));
		type(reg, R.id.edit_p_checkcode, "0000");
		click(reg, R.id.but_p_ok);
		until(() -> "验证码错误".equals(toast()));
		// A wrong code must not create a user row for the phone.
		assertEquals(null, server.store.find("users", "mobile", "13900000008"));
	}
}
