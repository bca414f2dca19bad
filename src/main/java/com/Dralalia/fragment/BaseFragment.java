/*
 * Base fragment that hands out one lazily built uiTool, rebuilt after each new view.
 */
package com.Dralalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.Dralalia.tool.uiTool;

import java.util.Map;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment {
	Map<Integer,String> click_map_;
	uiTool tool_;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// uiTool captures the view when it is built, so clearing it here makes getTool bind to the
		// new view.
		tool_=null;
		super.onViewCreated(view, savedInstanceState);
	}
	public uiTool getTool(){
		if(tool_==null){
			tool_=new uiTool(this);
		}
		return tool_;
	}
}
