/*
 * Application subclass that stores itself in a static field for global access and holds the
 * current UserInfo.
 */
package com.sollenix.duobao.view;

import android.app.Application;

import com.Dralalia.core.bcl1;
import com.sollenix.duobao.controller.data.UserInfo;

public class p2pApp extends Application {
	private static p2pApp mApp;
	private UserInfo mUserInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApp returns null until this line has run.
		mApp = this;
		mUserInfo = new UserInfo();
		bcl1.init(this);
	}

	public static p2pApp getApp() {
		return mApp;
	}

	/** 当前登录用户 */
	public UserInfo getUserInfo() {
		return mUserInfo;
	}
}
