/*
 * Base for the main-screen tab fragments. The subclass builds its view once in initView, and later
 * onCreateView calls hand back that same view. initData runs each time the tab becomes visible
 * once its view exists.
 */
package com.sollenix.duobao.view.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenix.duobao.view.P2pFragment;

/**
 * 主界面各页签的基类：界面只创建一次并保留，页签显示时刷新数据
 */
public abstract class BaseSwitchFragment extends P2pFragment {
	private View mRootView;

	protected abstract View initView(LayoutInflater inflater, ViewGroup container);

	public abstract void initData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = initView(inflater, container);
		} else if (mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		return mRootView;
	}

	public Context getContext() {
		return getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the view exists the hint is only stored, and no data is loaded for it here.
		if (isVisibleToUser && getView() != null) {
			initData();
		}
	}
}
