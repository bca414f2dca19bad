/*
 * Base for the app's expandable-list screens. It has the same screen observer and title-bar
 * helpers as the plain activity base, but keeps its own static isActive flag. Every screen-off
 * logs the event and opens the gesture verification screen when a gesture is stored, with no flag
 * check. onStop clears the flag when the app's process is judged to be in the background, and
 * onResume reads it only to log a return.
 */
package com.sollenix.duobao.view;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.Dralalia.activity.BaseExpanListActivity;
import com.Dralalia.tool.ScreenObserver;
import com.Dralalia.tool.ScreenObserver.ScreenStateListener;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.gesture.GestureVerifyActivity;
import com.sollenix.duobao.model.utils.Logs;
import com.sollenix.duobao.model.utils.SPManage;

import java.util.List;

public class P2pExpandListActivity extends BaseExpanListActivity {
	/**
	 * Separate from P2pActivity.isActive. In this class it is read only by onResume, where false
	 * only causes a log line.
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
         Logs.e(TAG,"Screen is on"); 	
    }
    private void  doSomethingOnScreenOff()
    {
			// Cleared here but set back to true at once by goVerify, so after a screen-off the
			// flag ends up true.
			isActive=false;
			goVerify();
			
		 
          Logs.e(TAG,"Screen is off"); 	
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
    
	public boolean isBackground() {
		// Finds the process whose name equals this package. It returns true only when that
		// process's importance is IMPORTANCE_BACKGROUND, and false when the importance is any
		// other level or the process is not listed.
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	
		for (RunningAppProcessInfo appProcess : appProcesses) {
		
			if (appProcess.processName.equals(getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
				
					 Logs.e(String.format("Background App:%s", appProcess.processName)); 
					return true;
				}else{
					 Logs.e(String.format("Foreground App:%s", appProcess.processName));
					return false;
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Each stop of any such screen asks whether the whole app process went to the background,
		// not just this activity.
		if (isBackground()) {
		  
				Logs.e("app 进入后台", "app 进入后台");
				isActive=false;
			  //说明程序已经在后台了
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (!isActive) {
		  
			Logs.e("app 从后台唤醒，进入前台", "app 从后台唤醒，进入前台");
		}
	}
	
	private void goVerify(){
		isActive=true;
		SPManage mSp=new SPManage(this);
		// The background check here is only logged; it does not decide whether verification opens.
		Logs.e("goVerify222", "isBackground()"+isBackground());
		// A non-empty stored gesture is the only condition for opening the verification screen.
		if(mSp.getGesture().length()>0){
			 
	    getTool().startActivity(GestureVerifyActivity.class);
		}
	}
	
	
	/**
	 * A null title still wires the back button; a missing view or other exception is swallowed.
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
	 * A null text does nothing. A null listener keeps the view's earlier click listener.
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
	 * Tapping the back view finishes this activity; if the view is missing, the error is printed.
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
