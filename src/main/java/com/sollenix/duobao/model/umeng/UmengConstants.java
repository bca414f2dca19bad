/*
 * Forwards an analytics event with one string value to Umeng's MobclickAgent under the event id
 * the caller gives.
 */
package com.sollenix.duobao.model.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件
 */
public class UmengConstants {

	public static void sendEventFunction(Context context, String sEventId, String sValue) {
		MobclickAgent.onEvent(context, sEventId, sValue);
	}
}
