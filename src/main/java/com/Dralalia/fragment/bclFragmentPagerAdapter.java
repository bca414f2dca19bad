/*
 * Pager adapter whose pages come from an ordered list filled through put or getList. Page
 * positions are list indices, and every data-set change rebuilds all pages.
 */
package com.Dralalia.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class bclFragmentPagerAdapter extends FragmentStatePagerAdapter {
	
    List<Fragment> list_;

    public bclFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        list_=new ArrayList<Fragment>(); 
        this.notifyDataSetChanged();
        
    }
    public bclFragmentPagerAdapter(FragmentActivity act) {
    	super(act.getSupportFragmentManager());
    	list_=new ArrayList<Fragment>(); 
    	this.notifyDataSetChanged();
    }
           
    /**
     * Returns the live list, so edits made through it change the pages directly.
     */
    public List<Fragment> getList(){
    	return list_;
    }
    @Override
    public Fragment getItem(int arg0) {  
        return list_.get(arg0);  
    } 
    @Override
    public int getItemPosition(Object object) { 
    	// 总是返回POSITION_NONE，使notifyDataSetChanged时所有页面重建
    	return POSITION_NONE;
    	} 
    @Override
    public int getCount() {  
        return list_.size();  
    } 
    /**
     * Appends without notifying; call notifyDataSetChanged afterwards so the pager sees the new
     * count from getCount.
     */
    public void put(Fragment fragment){
    	list_.add(fragment);
    }
}
