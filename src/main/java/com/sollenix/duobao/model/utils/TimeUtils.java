/*
 * Formats a second count as countdown text, clamping negative counts to zero.
 */
package com.sollenix.duobao.model.utils;

public class TimeUtils {

	/** 倒计时文本：mm:ss，超过一小时为 hh:mm:ss */
	public static String countdown(int nSeconds) {
		if (nSeconds < 0) {
			nSeconds = 0;
		}
		// For example, 3725 gives 01:02:05 and 125 gives 02:05.
		int h = nSeconds / 3600, m = nSeconds % 3600 / 60, s = nSeconds % 60;
		return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}
}
