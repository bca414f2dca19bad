/*
 * Wraps view lookups, text and visibility changes, and activity launches for either an activity or
 * a fragment. The root view and context are captured once in the constructor, and every lookup
 * searches that root by id. Launch parameters travel as a JSON string under sJsonIntent, which
 * getContextJson on the started activity parses back.
 */
package com.Dralalia.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Dralalia.data.IObserver;

import org.json.JSONObject;

/**
 * UI 操作 工具箱
 */
public class uiTool  {
	public static final String sJsonIntent = "jsonintent";
	View v_;
	Context context_;
	Activity act_;
	Fragment fragment_;
	public uiTool(Fragment fragment){
		fragment_=fragment;
		// Read once, so a tool built before the fragment has a view keeps a null root.
		v_=fragment.getView();
		context_=fragment.getActivity();
	}
	public uiTool(Activity act){
		act_=act;
		v_=act_.getWindow().getDecorView();
		context_=act;
	}
	/**
	 * 取得Activity传入的json
	 * @return JSONObject null or jsonObject
	 */
	public JSONObject getContextJson(){
		JSONObject re=null;
		// Only a tool built from an activity can read extras; one built from a fragment always
		// gets null. Malformed JSON is logged and also yields null.
		if(act_!=null&&act_.getIntent().getExtras()!=null&&act_.getIntent().getExtras().containsKey(sJsonIntent)){
			String json=act_.getIntent().getExtras().getString(sJsonIntent);
			try {
				re=new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return re;
	}
	/**
	 * 根据view id 取得自定义控件
	 * @param view_id
	 * @return null or IObserver
	 */
	public IObserver findIObserver(int view_id){
		return ((IObserver)v_.findViewById(view_id));
	}
	/**
	 * 根据view id 取得文本值
	 * @param view_id
	 * @return null or 文本值
	 */
	public String getText(int view_id){
		// Stays null when the id is not found or the view shows no text.
		String re=null;
		try {
			View v=v_.findViewById(view_id);
			if (v instanceof TextView){
				re= ((TextView)v).getText().toString();
			}
			else if(v instanceof EditText){
				re= ((EditText)v).getText().toString();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}
	/**
	 * 根据view id 设置焦点
	 * @param view_id
	 */
	public void setFocus(int view_id){
		try {
			View v=v_.findViewById(view_id);
			if(v instanceof EditText)
				((EditText)v).requestFocus();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ;
	}
	/**
	 * 根据view id 设置文本
	 * @param view_id
	 * @param text
	 */
	public void setText(int view_id,String text){
		// Views of other types are left alone, and any exception here is swallowed without
		// logging.
		try {
			View v=v_.findViewById(view_id);
			if (v instanceof TextView){
				 ((TextView)v).setText(text);
			}
			else if(v instanceof EditText){
				((EditText)v).setText(text);
			}
			else if(v instanceof Button){
				((Button)v).setText(text);
			}			
		} catch (Exception e) {
		}
	}
	/**
	 * 根据view id 设置文本
	 * @param view_id
	 * @param text
	 */
	public void setText(int view_id,Spanned text){
		try {
			View v=v_.findViewById(view_id);
			if (v instanceof TextView){
				 ((TextView)v).setText(text);
			}
			else if(v instanceof EditText){
				((EditText)v).setText(text);
			}
			else if(v instanceof Button){
				((Button)v).setText(text);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setVisibility(int view_id,int Visibility){
		try {
			View v=v_.findViewById(view_id);
			if (v!=null){
				v.setVisibility(Visibility);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setVisibility(int view_id,boolean bShow){
		// false maps to GONE, not INVISIBLE, so the hidden view also gives up its layout space.
		setVisibility(view_id, bShow?View.VISIBLE:View.GONE);
	}
	public void startActivity(Class<? extends Activity> start_class) {
		// 启动指定的Activity
		Intent intent = new Intent(context_, start_class );
		context_.startActivity(intent);
	}
	public void startActivity(Class<? extends Activity> start_class,JSONObject json) {
		// 启动指定的Activity，并以json字符串传递参数
		Intent intent = new Intent(context_,start_class);
		if(json!=null){
			// Only the string form is passed; a null json starts the activity with no extra, so
			// getContextJson there returns null.
			intent.putExtra(sJsonIntent,json.toString());
		}
		context_.startActivity(intent);
	}
}
