/*
 * Checks phone, email and numeric input with regular expressions, turns passwords into MD5.md5
 * text before they are sent, and masks phone numbers and emails for display.
 */
package com.sollenix.duobao.model.utils;

import com.Dralalia.tool.MD5;

public class ValidateUtil {

	public static boolean isMobileNO(String mobile) {
		// Matches a 1, then a digit from 3 to 9, then nine more digits, eleven digits in all.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isNumber(String str) {
		return str != null && str.matches("^\\d+$");
	}

	/** 密码为空时不允许 */
	public static boolean isNotAllowPassWord(String password) {
		// A password made only of whitespace is rejected as well.
		return password == null || password.trim().length() == 0;
	}

	/** 登录密码发送到服务器前的转换 */
	public static String getUserPassWord(String password) {
		return MD5.md5(password);
	}

	/** 支付密码发送到服务器前的转换 */
	public static String getPayPassWord(String password) {
		return MD5.md5(password);
	}

	/** 138****5678 */
	public static String replacePhone(String mobile) {
		// Text shorter than seven characters is returned unmasked, so the kept head and tail never
		// overlap.
		if (mobile == null || mobile.length() < 7) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	/** ab***@qq.com */
	public static String replaceEmail(String email) {
		int nAt = email == null ? -1 : email.indexOf('@');
		if (nAt < 0) {
			return email;
		}
		return email.substring(0, Math.min(2, nAt)) + "***" + email.substring(nAt);
	}
}
