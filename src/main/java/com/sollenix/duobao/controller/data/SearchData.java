/*
 * Keeps search keywords as a JSON array of strings in local storage through SPManage, adding each
 * keyword once and clearing the list on request; every change fetches the array and writes it back
 * whole.
 */
package com.sollenix.duobao.controller.data;

import android.content.Context;

import com.sollenix.duobao.model.utils.SPManage;

import org.json.JSONArray;

public class SearchData {
	
	private Context mContext;
	public SearchData(Context mContext){
		this.mContext=mContext;
	}
	
	/**
	 * 删除全部搜索记录
	 */
	public void removeAllSearchRecord(){
		new SPManage(mContext).setSearchRecordData(new JSONArray());
	}
	
	
	//添加搜索记录
	public void addSearchRecord(String sKeyWord){
		JSONArray mSearchRecord=getSearchRecordData();
		// An exact match or any read error stops the add with nothing saved; new keywords go to
		// the end, so older ones come first.
		for(int i=0;i<mSearchRecord.length();i++){
			try {
				if(mSearchRecord.get(i).toString().equals(sKeyWord)){
					return;
				}
			} catch (Exception e) {
				return;
			}
		}
		mSearchRecord.put(sKeyWord);//添加搜索记录
		try {
			new SPManage(mContext).setSearchRecordData(mSearchRecord);
		} catch (Exception e) {
		}
	}
	//获取搜索记录
	public JSONArray getSearchRecordData(){
		return new SPManage(mContext).getSearchRecordData();
	}
}
