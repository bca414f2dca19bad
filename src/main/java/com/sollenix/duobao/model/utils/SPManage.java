/*
 * Wraps one private SharedPreferences file named duobao. Missing string settings read as an empty
 * string and the two boolean flags default to false. JSON values are stored as text and parsed
 * back on read. Every write uses commit, so it is saved synchronously before the setter returns.
 */
package com.sollenix.duobao.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地保存的设置与数据（SharedPreferences）
 */
public class SPManage {
	private SharedPreferences mSP;

	public SPManage(Context context) {
		mSP = context.getSharedPreferences("duobao", Context.MODE_PRIVATE);
	}

	/**
	 * A missing key gives an empty string rather than null, so the JSON readers below fall back
	 * instead of failing on null.
	 */
	private String get(String key) {
		return mSP.getString(key, "");
	}

	private void set(String key, String value) {
		mSP.edit().putString(key, value).commit();
	}

	public boolean getShowBoot() {
		return mSP.getBoolean("showboot", false);
	}

	public void setShowBoot(boolean bShow) {
		mSP.edit().putBoolean("showboot", bShow).commit();
	}

	public boolean getGoRegToast() {
		return mSP.getBoolean("goregtoast", false);
	}

	public void setGoRegToast(boolean bShow) {
		mSP.edit().putBoolean("goregtoast", bShow).commit();
	}

	public String getGesture() {
		return get("gesture");
	}

	public void setGesture(String sGesture) {
		set("gesture", sGesture);
	}

	public String getLastUserPhone() {
		return get("lastphone");
	}

	public void setLastUserPhone(String sPhone) {
		set("lastphone", sPhone);
	}

	public String getLastUserPwd() {
		return get("lastpwd");
	}

	public void setLastUserPwd(String sPwd) {
		set("lastpwd", sPwd);
	}

	/** 上次登录用户的ID，取自保存的用户数据 */
	public String getLastUserId() {
		JSONObject mData = getLastUserData();
		// Gives an empty string when no user is saved, when the saved text is not JSON, or when
		// uid is absent, since optString returns an empty string for a missing key.
		return mData == null ? "" : mData.optString("uid");
	}

	public JSONObject getLastUserData() {
		try {
			// An empty or corrupt value makes the JSONObject constructor throw, which is reported
			// here as null.
			return new JSONObject(get("lastuser"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Passing null stores an empty string, which getLastUserData then reads back as null.
	 */
	public void setLastUserData(JSONObject mData) {
		set("lastuser", mData == null ? "" : mData.toString());
	}

	public JSONArray getCartData() {
		// Missing or unparsable cart text gives an empty array.
		return StringUtils.parseString2Array(get("cart"));
	}

	public void setCartData(JSONArray arrData) {
		set("cart", arrData.toString());
	}

	public JSONArray getSearchRecordData() {
		return StringUtils.parseString2Array(get("search"));
	}

	public void setSearchRecordData(JSONArray arrData) {
		set("search", arrData.toString());
	}
}
