/*
 * Writes error-level log lines under the fixed tag or a given one. String.valueOf turns a null
 * message into the text null.
 */
package com.sollenix.duobao.model.utils;

import android.util.Log;

public class Logs {
	private static final String sTag = "duobao";

	public static void e(String msg) {
		e(sTag, msg);
	}

	public static void e(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
