/*
 * Exercises the account-safety screens end to end against the test server. Each test fills a form,
 * fetches the verification code the server stored, confirms, and then reads the user row to see
 * the change. sendAndConfirm holds the shared send, type-code and confirm sequence and returns the
 * last toast, which each test compares with its screen's success message. Stored passwords are
 * compared as MD5 hashes of what was typed.
 */
package com.sollenix.duobao.view.user.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.Dralalia.tool.MD5;
import com.sollenix.duobao.AppTest;
import com.sollenix.duobao.R;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.AccountMethods;

/** Each safety screen changes what it says, as the server then holds it. */
public class SafeTest extends AppTest {

	/** Asks for the code, waits for the server to keep it, types it and confirms; the screen closes. */
	String sendAndConfirm(Activity a, String account, String type) {
		// The code exists only after the server has answered the send request, so the success
		// toast is awaited before AccountMethods.code looks it up by account and type.
		click(a, R.id.but_send);
		until(() -> "发送验证码成功，请查收！".equals(toast()));
		type(a, R.id.edit_p_checkcode, AccountMethods.code(server.store, account, type));
		click(a, R.id.but_p_ok);
		// The screen finishing marks success; the toast read afterwards is the confirmation
		// message.
		until(a::isFinishing);
		return toast();
	}

	@Test
	public void forgottenPasswordIsResetFromTheLoginScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.textview_forget);
		ForgetPwdActivity a = follow(login, ForgetPwdActivity.class);
		type(a, R.id.edit_p_phone, "13800000002");
		type(a, R.id.edit_p_pass, "newpass");
		type(a, R.id.edit_p_pass1, "newpass");
		// The type passed must match the one this screen's send request used for the account, or
		// the lookup reads a different code.
		assertEquals("密码重设成功！", sendAndConfirm(a, "13800000002", "1003"));
		assertEquals(MD5.md5("newpass"), user("2").getString("password"));
	}

	@Test
	public void passwordChangeKeepsTheNewPassword() throws Exception {
		JSONObject user = login("1");
		ChangePwdActivity a = open(ChangePwdActivity.class, new Intent());
		type(a, R.id.edit_old_pass, "123456");
		type(a, R.id.edit_p_pass, "abcdef");
		type(a, R.id.edit_p_pass1, "abcdef");
		assertEquals("密码修改成功！", sendAndConfirm(a, "13800000001", "1002"));
		// The row returned by login is read again after the change and must hold the new hash.
		assertEquals(MD5.md5("abcdef"), user.getString("password"));
		// The app's own stored login data must follow the change too, not only the server row.
		assertEquals(MD5.md5("abcdef"), p2pApp.getApp().getUserInfo().getUserPassWord());
	}

	@Test
	public void payPasswordIsSet() throws Exception {
		JSONObject user = login("1");
		PayPwdActivity a = open(PayPwdActivity.class, new Intent());
		type(a, R.id.edit_p_pass, "111111");
		type(a, R.id.edit_p_pass1, "111111");
		assertEquals("修改成功！", sendAndConfirm(a, "13800000001", "003"));
		assertEquals(MD5.md5("111111"), user.getString("paypassword"));
	}

	@Test
	public void phoneAndMailAreBound() throws Exception {
		JSONObject user = login("2");
		PhoneBindActivity phone = open(PhoneBindActivity.class, new Intent());
		type(phone, R.id.edit_phone, "13900000002");
		assertEquals("绑定手机号码成功！", sendAndConfirm(phone, "13900000002", "1004"));
		assertEquals("13900000002", user.getString("mobile"));

		MailBindActivity mail = open(MailBindActivity.class, new Intent());
		type(mail, R.id.edit_mail, "xiaohong@example.com");
		assertEquals("绑定邮箱成功！", sendAndConfirm(mail, "xiaohong@example.com", "mail"));
		assertEquals("xiaohong@example.com", user.getString("email"));
	}

	@Test
	public void nicknameIsChanged() throws Exception {
		JSONObject user = login("3");
		ChangeUserNameActivity a = open(ChangeUserNameActivity.class, new Intent());
		click(a, R.id.but_p_ok);
		// Checked without waiting: with an empty field the screen refuses before any request.
		assertEquals("昵称不得为空", toast());
		type(a, R.id.edit_username, " 小刚 ");
		click(a, R.id.but_p_ok);
		// The input " 小刚 " is stored as "小刚", so surrounding spaces are trimmed.
		until(a::isFinishing);
		assertEquals("小刚", user.getString("username"));
	}

	/** A wrong old password or code is refused with the server's message and changes nothing. */
	@Test
	public void wrongPasswordOrCodeIsRefused() throws Exception {
		JSONObject user = login("1");
		ChangePwdActivity a = open(ChangePwdActivity.class, new Intent());
		type(a, R.id.edit_old_pass, "999999");
		// 1234 was never requested, but the old password check is the refusal expected here.
		type(a, R.id.edit_p_checkcode, "1234");
		type(a, R.id.edit_p_pass, "abcdef");
		type(a, R.id.edit_p_pass1, "abcdef");
		click(a, R.id.but_p_ok);
		until(() -> "当前密码错误".equals(toast()));

		PhoneBindActivity phone = open(PhoneBindActivity.class, new Intent());
		type(phone, R.id.edit_phone, "13900000001");
		click(phone, R.id.but_send);
		until(() -> "发送验证码成功，请查收！".equals(toast()));
		type(phone, R.id.edit_p_checkcode, "0000");
		click(phone, R.id.but_p_ok);
		until(() -> "验证码错误".equals(toast()));
		// After a refused code the send button is usable again and the screen stays open. The
		// server row keeps its earlier mobile number and password hash.
		assertTrue(phone.findViewById(R.id.but_send).isEnabled());
		assertFalse(phone.isFinishing());
		assertEquals("13800000001", user.getString("mobile"));
		assertEquals(MD5.md5("123456"), user.getString("password"));
	}
}
