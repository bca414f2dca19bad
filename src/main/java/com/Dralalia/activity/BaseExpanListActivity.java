/*
 * Gives an expandable-list screen a status bar tinted from a color resource, and one uiTool made
 * on demand.
 */
package com.Dralalia.activity;

import android.app.ExpandableListActivity;
import android.os.Build;
import android.view.WindowManager;

import com.Dralalia.tool.uiTool;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * ExpandableListActivity的封装，提供与 BaseActivity 相同的状态栏和 uiTool。
 */
public class BaseExpanListActivity extends ExpandableListActivity {
	uiTool tool_;

	public void setSystemBar(int res)
	{
		// The translucent status flag is added only on KitKat or later; the tint below is set up
		// on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(res);
	}

	public uiTool getTool() {
		// Made on the first call; later calls return the same instance.
		if (tool_ == null)
			tool_ = new uiTool(this);
		return tool_;
	}
}
