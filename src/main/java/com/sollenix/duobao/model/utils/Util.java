/*
 * Reports whether the device has a connected active network, getting the system service through
 * the application singleton.
 */
package com.sollenix.duobao.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sollenix.duobao.view.p2pApp;

public class Util {

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) p2pApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
