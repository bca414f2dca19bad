/*
 * Splash screen that, on each resume, logs the install channel, starts the push agent and then
 * chooses where to go next. On the first launch, the boot-shown flag in SPManage is false, so it
 * opens BootActivity, sets the flag and closes. On later launches it waits one second, then
 * mHandler restores the last saved login if possible and goMain opens MainActivity. mSPManage is
 * created in onCreate and used by the later steps. mPushAgent is set in onResume and is read again
 * by updateStatus when registration calls back.
 */
package com.sollenix.duobao.view.main;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Dralalia.activity.BaseActivity;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.utils.Logs;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.p2pApp;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class WelComeActivity extends BaseActivity {
	//声明全量变量
	private PushAgent mPushAgent;
	private SPManage mSPManage;
	
	private static final int CHANGE_IMAGE = 0;
	private static final int GOTO_MAIN_ACTIVITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSystemBar(R.color.transparent);
		setContentView(R.layout.activity_welcome);
		mSPManage = new SPManage(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			// Only NameNotFoundException is caught here, so the channel value is just logged and
			// not used elsewhere.
			String channel = appInfo.metaData.get("UMENG_CHANNEL").toString();
			Logs.e("channel",channel);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mPushAgent =PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // Registration reports back through mRegisterCallback, which logs the push status via
        // updateStatus.
        mPushAgent.enable(mRegisterCallback);
        //设置延迟时间
        PushAgent.sendSoTimeout(this, 60*10);
		// Setting the flag before finish means BootActivity is shown only on the first launch.
		if(!mSPManage.getShowBoot()){
			getTool().startActivity(BootActivity.class);
			mSPManage.setShowBoot(true);
			// Closing the splash keeps it out of the back stack behind the boot screen.
			finish();
		}else{
			new Thread() {
				public void run() {
					// The delayed message goes to mHandler, which was created when the activity
					// was built, so goMain runs on that handler's thread about 1000 ms later.
					mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 1000);
				}
			}.start();
	    }
	}
    public Handler handler = new Handler();
    //注册成功后回到主线程输出推送状态
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
   
        @Override
        public void onRegistered(String registrationId) {
            // Posting through handler runs updateStatus on the thread that created handler, not on
            // the one that called onRegistered.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateStatus();
                }
            });
        }
    };
    
  //注册成功的回调，当界面维护过多时此方法便于调试观察值
    private void updateStatus() {
        String pkgName = getApplicationContext().getPackageName();
        // All values are read from mPushAgent at call time, so this reflects the state after
        // registration.
        String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s " + "SdkVersion:%s AppVersionCode:%s AppVersionName:%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered(), mPushAgent.getRegistrationId(),
                "2.6.0",
                UmengMessageDeviceConfig.getAppVersionCode(this), UmengMessageDeviceConfig.getAppVersionName(this));
        Logs.e("umsg","应用包名："+pkgName+"\n"+info);
    }
    
	 private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case GOTO_MAIN_ACTIVITY://普通登陆 
	            	String lastUserId = mSPManage.getLastUserId();
	            	String lastUserPwd = mSPManage.getLastUserPwd();
	            	// Saved user data is restored only when nobody is logged in and both the saved
	            	// id and password are non-empty; otherwise the main screen opens without it.
	            	if(!p2pApp.getApp().getUserInfo().isLogin() && lastUserId.length()>0 && lastUserPwd.length()>0){
		            	p2pApp.getApp().getUserInfo().setUserData(mSPManage.getLastUserData(),false);
	            	}
	            	// The main screen opens whether or not a login was restored.
	            	goMain();
	            	break;
	            }
	        }
	    };
  
		/**
		 * 切换到主页, 关闭欢迎页 (从主页返回即离开应用)
		 */
		private void goMain() {
			Intent mIntent = new Intent();
	        mIntent.setClass(getBaseContext(), MainActivity.class);
	        startActivity(mIntent);
	        // Finishing the splash means Back from the main screen leaves the app instead of
	        // returning here.
	        finish();
		}
		
		
}
