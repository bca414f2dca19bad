/*
 * Keeps one shared list of open activities so the app can finish them all at once, optionally
 * sparing some classes, or just send the user to the home screen. Activities register through
 * addActivity on the single shared instance. The three exit overloads all lead into the
 * list-taking one, where a null list means going home without finishing anything.
 */
package com.Dralalia.tool;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

/**
 * 用于管理所有打开的Activity，当需要退出时全部调用finish
 */
public class ExitManager {
	private static ExitManager instance;
	/**
	 * 保存所有打开的Activity
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	private ExitManager(){}
	public synchronized static ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}
	/**
	 * 将activity添加到列表中，已销毁的activity先从列表中移除
	 * @param activity 要添加的activity
	 */
	public void addActivity(Activity activity) {
		// Walks backwards so removing destroyed entries does not shift the indices still to visit.
		for (int i = mList.size() - 1; i >= 0; i--)
			if (mList.get(i) != null && mList.get(i).isDestroyed())
				mList.remove(i);
		if (!mList.contains(activity))
			mList.add(activity);
	}
	/**
	 * 退到home界面
	 * @param mContext 上下文
	 */
	public void exit(Activity mContext){
		List<Class<?>> mOtherList = null;
		exit(mContext, mOtherList);
	}
	/**
	 * 退出系统（即将列表中所有activity都finish掉）
	 * @param mContext 上下文
	 * @param mExceptClass 除此类所代表的activity没被finish外，其余都finish掉
	 */
	public void exit(Activity mContext, Class<?> mExceptClass){
		List<Class<?>> mOtherList = new LinkedList<Class<?>>();
		mOtherList.add(mExceptClass);
		exit(mContext, mOtherList);
	}
	/**
	 * 退出系统（即将列表中所有activity都finish掉）
	 * @param mContext 上下文
	 * @param mOtherList 除此列表中所代表的activity没被finish外，其余都finish掉；为null时直接退到home界面
	 */
	public void exit(Activity mContext, List<Class<?>> mOtherList){
		try {
			//当列表为null时，表示直接退到home界面
			if(mOtherList == null){
				Intent MyIntent = new Intent(Intent.ACTION_MAIN);
				MyIntent.addCategory(Intent.CATEGORY_HOME);
				mContext.startActivity(MyIntent);
			}else{
				//将列表中的activity finish掉
				int c = mList.size();
				for(int i = 0; i < c; i++){
					Activity activity = mList.get(i);
					if(activity != null){
						boolean bFinish = true;
						if(mOtherList != null){
							for(Class<?> mExceptClass : mOtherList){
								//当前activity的类名与列表中的类名相同时，该activity则不被finish掉
								if(activity.getClass().equals(mExceptClass))
									bFinish = false;
							}
						}
						if(bFinish){
							activity.finish();
							// Removal shifts the next activity into slot i, so i and c step back.
							// With [A, B] both finished, A goes at i=0, then B moves to slot 0 and
							// is finished on the next pass.
							mList.remove(i);
							i--;
							c--;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
