/*
 * Dialog whose every instance uses the base_dialog theme, so subclasses share one look.
 */
package com.sollenix.duobao.model.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.sollenix.duobao.R;

/**
 * 对话框基类：无标题、透明背景
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.base_dialog);
	}
}
