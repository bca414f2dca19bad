/*
 * Null-tolerant helpers for text and JSON: emptiness checks, half-up rounding of numbers, and JSON
 * array parsing that falls back to an empty array instead of throwing.
 */
package com.sollenix.duobao.model.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return !isNotEmpty(str);
	}

	/** null、JSON的null、空串和"null"都算空 */
	public static boolean isNotEmpty(Object obj) {
		if (obj == null || obj == JSONObject.NULL) {
			return false;
		}
		// Whitespace-only text counts as empty, for example "  " trims to length 0.
		String str = obj.toString().trim();
		return str.length() > 0 && !str.equals("null");
	}

	/** 按小数位数四舍五入 */
	public static double parseDouble(double value, int scale) {
		// Going through Double.toString avoids binary noise: 2.675 becomes "2.675" and rounds
		// half-up to 2.68, where new BigDecimal(2.675) would give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double parseDouble(String str) {
		try {
			// Null, blank or non-numeric text gives 0, and " 3.14159 " gives 3.14.
			return parseDouble(Double.parseDouble(str.trim()), 2);
		} catch (Exception e) {
			return 0;
		}
	}

	public static JSONArray parseString2Array(String str) {
		try {
			return new JSONArray(str);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/** 把JSON数组文本中的元素追加到arrBase后面 */
	public static JSONArray putJson2Array(JSONArray arrBase, String str) {
		if (arrBase == null) {
			arrBase = new JSONArray();
		}
		// Unparsable text adds nothing, and the same arrBase object is appended to and returned.
		JSONArray arrNew = parseString2Array(str);
		for (int i = 0; i < arrNew.length(); i++) {
			arrBase.put(arrNew.opt(i));
		}
		return arrBase;
	}
}
