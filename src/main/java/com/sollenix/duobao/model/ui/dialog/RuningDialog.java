/*
 * Loading dialog that outside touches do not close, showing a message with a frame animation that
 * starts as soon as it is built.
 */
package com.sollenix.duobao.model.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenix.duobao.R;

/**
 * 加载中对话框：逐帧动画加提示文字
 */
public class RuningDialog extends Dialog {

	public RuningDialog(Context context, String sMsg, int nAnimRes) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.loadingTv)).setText(sMsg);
		ImageView loadingIv = (ImageView) findViewById(R.id.loadingIv);
		// nAnimRes must be an animation-list drawable, or the AnimationDrawable cast fails.
		loadingIv.setImageResource(nAnimRes);
		((AnimationDrawable) loadingIv.getDrawable()).start();
	}
}
