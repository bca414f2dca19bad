/*
 * Builds loading dialogs: each call returns a new RuningDialog with the running_man animation,
 * using a fixed default message when none is given.
 */
package com.sollenix.duobao.model.ui.dialog;

import android.content.Context;

import com.sollenix.duobao.R;

public class LoadingDialog {
	public static RuningDialog getLoadingDialog(Context mContext) {
		return getLoadingDialog(mContext, "正在加载中");
	}

	public static RuningDialog getLoadingDialog(Context mContext, String sMsg) {
		return new RuningDialog(mContext, sMsg,R.anim.running_man);
	}
}
