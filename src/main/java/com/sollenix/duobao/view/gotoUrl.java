/*
 * Starts the activity class named by a JSON object's android_url and passes its data object as a
 * JSON string extra under uiTool.sJsonIntent. A call from the application object adds
 * FLAG_ACTIVITY_NEW_TASK, because a non-activity context must start activities in a new task. A
 * call from a fragment or an activity starts it in the current task.
 */
package com.sollenix.duobao.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.Dralalia.tool.uiTool;

import org.json.JSONObject;

public class gotoUrl {
	/*
	 * 起点,终点,data值
	 * */
	public static void startGo(p2pApp context_, JSONObject json) {
		startGo(context_, json,true);
	}
	public static void startGo(Fragment fragment, JSONObject json) {
		// The fragment's activity supplies the context, so the fragment must be attached.
		startGo(fragment.getActivity(), json,false);
	}
	public static void startGo(Activity context_, JSONObject json) {
		startGo(context_, json,false);
	}
	private static void startGo(Context context_, JSONObject json,boolean bApp) {
		try {
			Intent intent = new Intent();
			String sClassName= json.getString("android_url");
			JSONObject arrData=json.getJSONObject("data");
			intent.setClass(context_,Class.forName(sClassName));
			intent.putExtra(uiTool.sJsonIntent, arrData.toString());
			if (bApp) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					 
			}
			context_.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
