/*
 * Base screen for the app's activities. It registers a screen-state observer in onCreate and stops
 * it in onDestroy, and on screen-off it opens the gesture verification screen when a gesture is
 * stored. The static isActive flag is shared by every instance: onResume sets it and goVerify
 * clears it. The class also gives subclasses helpers that fill the title bar's title and
 * right-hand text and make its back button finish the activity.
 */
package com.sollenix.duobao.view;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.Dralalia.activity.BaseActivity;
import com.Dralalia.tool.ScreenObserver;
import com.Dralalia.tool.ScreenObserver.ScreenStateListener;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.gesture.GestureVerifyActivity;
import com.sollenix.duobao.model.utils.SPManage;

import java.util.List;

public class P2pActivity extends BaseActivity {
	/**
	 * Shared by this class and all its subclasses; it starts true, so the first screen-off after
	 * launch may open the verification screen.
	 */
	public  static boolean isActive=true;
	private ScreenObserver mScreenObserver;
    private static String TAG="ScreenObserver";	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
		super.setSystemBar(R.color.default_red);
		mScreenObserver = new ScreenObserver(this);
		// These callbacks keep coming until onDestroy calls stopScreenStateUpdate.
		mScreenObserver.requestScreenStateUpdate(new ScreenStateListener() {
			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();
			}

			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();
			}
		});
    }

    private void  doSomethingOnScreenOn()
    {
    }
    private void  doSomethingOnScreenOff()
    {
    	goVerify();
    }
    @Override
    protected void onDestroy()
    {
    	  super.onDestroy();     
          if(mScreenObserver != null)
          {
                  mScreenObserver.stopScreenStateUpdate();

          }
    }	
    
	/**
	 * getRunningTasks(1) returns at most the most recent task. The method returns true only when
	 * that task's top activity belongs to another package; an empty list gives false.
	 */
	public boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity; 
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive=true;
	}
	
	/**
	 * Every live screen hears the screen-off; only the first opens the gesture screen, and the
	 * next screen of this app to resume (after the check) allows it again.
	 */
	private void goVerify(){
		// An empty stored gesture means none has been set, so the screen-off leaves the flag as it
		// is.
		if(isActive && new SPManage(this).getGesture().length()>0){
			isActive=false;
			getTool().startActivity(GestureVerifyActivity.class);
		}
	}
	
	
	/**
	 * A null title leaves the text unchanged but still wires the back button; any exception, such
	 * as a layout without these views, is swallowed.
	 */
	public void setTit(String tit){
		try {
			if(tit!=null){
				TextView tit_text=(TextView) findViewById(R.id.text_tit);
				tit_text.setText(tit);
			}
			setBack();
		} catch (Exception e) {
		}
	}
	public void setRight(String s){
		setRight(s, null);
	}
	/**
	 * A null text leaves the right-hand view untouched. A null listener keeps whatever click
	 * listener it already had.
	 */
	public void setRight(String s,OnClickListener mLsn){
		if(s!=null){
			try {
				TextView tit_text=(TextView) findViewById(R.id.text_right);
				tit_text.setVisibility(View.VISIBLE);
				tit_text.setText(s);		
				if(mLsn!=null){
					tit_text.setOnClickListener(mLsn);
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * A failure such as a missing back view is printed and ignored, and the screen then has no
	 * back handler.
	 */
	public void setBack(){
		try {
			View back=findViewById(R.id.but_back);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {															
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
