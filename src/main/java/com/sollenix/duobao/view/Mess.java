/*
 * Shows a short message near the top of the screen through one shared Toast, so a new message
 * replaces the current text instead of queuing another toast.
 */
package com.sollenix.duobao.view;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class Mess {
	private static Toast mToast;

	public static void show(final String mess){
		Handler h=new Handler();

        // Posting with no delay runs the toast on the next turn of the looper of the thread that
        // called show.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
    			if (mess.length()>0) {
    		        if (mToast == null) {
    		        	//第一次调用
    		            mToast = Toast.makeText(p2pApp.getApp().getApplicationContext(), mess, Toast.LENGTH_SHORT);
    		            mToast.setGravity(Gravity.TOP,0,100);
    		        } else {
    		        	mToast.setText(mess);
    		        	mToast.setDuration(Toast.LENGTH_SHORT);
    		        }  
    				mToast.show();
    			}
            }
        }, 0);
	}
}
