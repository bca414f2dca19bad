/*
 * Base activity that adds status-bar tinting, a lazily created uiTool and a list of listeners that
 * receive this activity's onActivityResult calls. Listeners register through setActivityResult
 * into a list created in onCreate, so registration has to happen after onCreate. Each
 * onActivityResult call first runs the superclass handling, then passes the same request code,
 * result code and intent to every listener in the order they registered.
 */
package com.Dralalia.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.Dralalia.tool.uiTool;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * fragmentActivity的封装
 */
public class BaseActivity extends FragmentActivity{
	uiTool tool_;
	public interface IBaseActEvent{
		void onActivityResult(int requestCode, int resultCode, Intent data);
		void onPause();
		void onResume();
		void onDestroy();
	}


	/**
	 * Stays null until onCreate runs, so setActivityResult or onActivityResult before then throws
	 * a NullPointerException.
	 */
	List<IBaseActEvent> list_event_ = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list_event_ = new ArrayList<IBaseActEvent>();
    }
    
	/**
	 * On KitKat and later this also sets or clears the translucent status flag; tinting is
	 * switched on or off on every version.
	 */
	public void setSystemBar(boolean bShow)
    {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(bShow);
		}
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(bShow);
    }

	/**
	 * Forces translucency (KitKat and later) and tinting on, then fills the status bar with the
	 * given resource.
	 */
	public void setSystemBar(int res)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(res);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT) 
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
	 * Built on first use with this activity and reused after that.
	 */
	public uiTool getTool() {
		if (tool_ == null)
			tool_ = new uiTool(this);
		return tool_;
	}
	
	/**
	 * Listeners are told apart by hashCode, so a second listener whose hashCode equals one already
	 * stored is dropped silently.
	 */
	public void setActivityResult(IBaseActEvent IActivityResult) {
		for (int i = 0; i < list_event_.size(); ++i) {
			if (list_event_.get(i).hashCode() == IActivityResult.hashCode()) {
				return;
			}
		}
		list_event_.add(IActivityResult);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (IBaseActEvent i : list_event_) {
			i.onActivityResult(requestCode,resultCode,data);
		}
	}
}
