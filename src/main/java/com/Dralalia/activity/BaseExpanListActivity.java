package com.Dralalia.activity;

import android.annotation.TargetApi;
import android.app.ExpandableListActivity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.Dralalia.tool.uiTool;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * ExpandableListActivity的封装，提供与 BaseActivity 相同的状态栏和 uiTool。
 */
public class BaseExpanListActivity extends ExpandableListActivity {
	uiTool tool_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setSystemBar(int res)
	{
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(res);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Created on the first call and reused afterwards, so the activity holds one uiTool.
	 */
	public uiTool getTool() {
		if (tool_ == null)
			tool_ = new uiTool(this);
		return tool_;
	}
}
