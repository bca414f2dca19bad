/*
 * Casts a context to BaseActivity, showing a short toast and returning null when it is not one.
 */
package com.Dralalia.tool;

import android.content.Context;
import android.widget.Toast;

import com.Dralalia.activity.BaseActivity;

public class UiUtil {
    public static BaseActivity check(Context context){
		BaseActivity act=null;
		if (!(context instanceof BaseActivity)){
			Toast.makeText(context,"BaseApp",Toast.LENGTH_SHORT).show();
		}
		else act=(BaseActivity)context;
		return act;
	}
}
