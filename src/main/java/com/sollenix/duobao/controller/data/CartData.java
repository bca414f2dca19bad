/*
 * Keeps a shopping list as a JSON array in local storage through SPManage, where each entry is a
 * product object with an "id" and an added "_number" count. Each editing method fetches the array
 * through SPManage at its start, changes it and writes the whole array back. Adding a product sets
 * its count to its "shenyurenshu" value capped at 10. updateCartData rebuilds the stored list from
 * server data, and getCartInterfaceData and getCartTotlePrice derive request parameters and a
 * total from the stored entries.
 */
package com.sollenix.duobao.controller.data;

import android.content.Context;

import com.sollenix.duobao.model.utils.Logs;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.Mess;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartData {
	private Context mContext;
	
	/**
	 * Key added to each product object to hold its chosen count; changeCart, the price total and
	 * the request builder all read it.
	 */
	public static final String sNumberKey="_number"; 
	public CartData(Context mContext){
		this.mContext=mContext;
	}
	
	/**
	 * 改变购物车商品数量
	 * @param id
	 * @param nNumber
	 */
	public void changeCart(String id,int nNumber){
		// Zero or negative counts are refused through Mess.show and storage is left as it was.
		if(nNumber<=0){
			Mess.show("参与人次必须大于0");
			return;
		}
		JSONArray mCart=this.getCartData();
		// Only the first entry with a matching id is changed, and if none matches nothing is
		// saved; entries that are not objects or lack an id throw and are skipped by the empty
		// catch.
		for(int i=0;i<mCart.length();i++){
			try {
				if(mCart.getJSONObject(i).getString("id").equals(id)){
					// JSONObject.put returns the same object, so this writes the edited entry back
					// into slot i.
					mCart.put(i,mCart.getJSONObject(i).put(sNumberKey, nNumber));
					new SPManage(mContext).setCartData(mCart);
					return;
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * 删除购物车中的全部商品
	 */
	public void removeAllCart(){
		new SPManage(mContext).setCartData(new JSONArray());
	}
	
	/**
	 * 删除指定购物车中的商品
	 * @param id
	 */
	public void removeCart(String id){
		JSONArray mCart=getCartData();
		for(int i=0;i<mCart.length();i++){
			try {
				if(mCart.getJSONObject(i).getString("id").equals(id)){
					// JSONArray.remove shifts later entries down; returning at once avoids walking
					// the shifted indices.
					mCart.remove(i);
					new SPManage(mContext).setCartData(mCart);
					return;
				}
			} catch (Exception e) {}
		}
	}
	
	
	public void addCart(JSONObject arrProduct){
		int nExtra=0;
		try {
			// A missing or non-numeric remaining count leaves nExtra at 0, so the product is then
			// refused as full.
			nExtra = Integer.parseInt(arrProduct.get("shenyurenshu").toString());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(nExtra<=0){
			Mess.show("该商品已投满");
			return;
		}
		JSONArray mCart=getCartData();
		for(int i=0;i<mCart.length();i++){
			try {
				// Duplicates are found by id; an entry already present keeps its count and is not
				// replaced.
				if(mCart.getJSONObject(i).getString("id").equals(arrProduct.getString("id"))){
					Mess.show("商品已在清单");
					return;
				}
			} catch (Exception e) {}
		}
		 //添加购物商品信息
		try {
			// The starting count is the remaining count capped at 10, e.g. 25 remaining gives 10
			// and 4 remaining gives 4.
			if(nExtra>10){
				nExtra=10;
			}
			arrProduct.put(sNumberKey, nExtra);
			// The array is fetched again here instead of reusing mCart, and arrProduct itself
			// gains the "_number" key, which the caller's object keeps.
			new SPManage(mContext).setCartData(this.getCartData().put(arrProduct));
			Mess.show("添加成功");
		} catch (Exception e) {
		}
	}
	
	//获取购物车
	public JSONArray getCartData(){
		return new SPManage(mContext).getCartData();
	}
	
	
	/**
	 * 获取购物车参数
	 * @return
	 */
	public JSONObject getCartInterfaceData(){
		// Builds an object keyed by product id, each value holding the remaining count as
		// "shenyu", the chosen count as "num" and the "yunjiage" string as "money"; entries with
		// nothing remaining or with any field missing are left out.
		JSONObject mCartParams=new JSONObject();
		JSONArray mCart=this.getCartData();
		for(int i=0;i<mCart.length();i++){
			try {
				JSONObject mItemParams=new JSONObject();
				int nExtra=0;
				nExtra = Integer.parseInt(mCart.getJSONObject(i).get("shenyurenshu").toString());
				if(nExtra>0){
					mItemParams.put("shenyu",nExtra);
					mItemParams.put("num", mCart.getJSONObject(i).getInt(sNumberKey));
					mItemParams.put("money", mCart.getJSONObject(i).getString("yunjiage"));
					mCartParams.put(mCart.getJSONObject(i).getString("id"), mItemParams);
				}
			} catch (Exception e) {}
		}
		return mCartParams;
	}
	
	
	/**
	 * 获得总价
	 * @return
	 */
	public int  getCartTotlePrice(){
		return getCartTotlePrice(this.getCartData());
	}
	/**
	 * 获得总价
	 * @return
	 */

	public int  getCartTotlePrice(JSONArray mCart){
		int nT=0;
		for(int i=0;i<mCart.length();i++){
			// Each entry's price defaults to 1 when "yunjiage" is missing or not an integer, and
			// an entry without a count adds nothing; e.g. counts 3 and 2 at prices "1" and "5"
			// give 3*1+2*5=13.
			int nEvePrice=1;
			try {
				nEvePrice=Integer.parseInt(mCart.getJSONObject(i).getString("yunjiage"));
			} catch (Exception e) {}
			try {
				nT+=mCart.getJSONObject(i).getInt(sNumberKey)*nEvePrice;
			} catch (Exception e) {}
		}
		return nT;
	}
	
	/**
	 *  根据服务器返回更新购物车
	 * @param arrNewData
	 */
	public void updateCartData(JSONArray arrNewData){
		// The result follows the order of arrNewData and keeps only ids already stored whose new
		// remaining count is above 0; every other stored entry is dropped.
		JSONArray arrOldData=getCartData();//旧购物车
		JSONArray arrBackData=new JSONArray();//返回新购物车
		for(int i=0;i<arrNewData.length();i++){
			
			try {
				JSONObject arrNewSon=arrNewData.getJSONObject(i);
				int nNewExtra = Integer.parseInt(arrNewSon.get("shenyurenshu").toString());
				String sNewId=arrNewSon.getString("id");
				if(nNewExtra>0){
					for(int j=0;j<arrOldData.length();j++){
						if(arrOldData.getJSONObject(j).getString("id").equals(sNewId)){
							int nOldNum=arrOldData.getJSONObject(j).getInt(sNumberKey);
							JSONObject arrBackSon=arrOldData.getJSONObject(j);//购物车单项数据
							Iterator<?> it = arrBackSon.keys();  
							while (it.hasNext()) {  
							   String key = it.next().toString();    
							   // Only keys the stored entry already has are refreshed, each
							   // written as a string through getString, so numeric fields come
							   // back as text and keys new in the server data are not copied.
							   if(arrNewSon.has(key)){
								   arrBackSon.put(key,arrNewSon.getString(key));//更新旧购物车数据
							   }
							}  
							// The count drops to the new remaining count when it is higher, e.g. a
							// count of 8 with 5 remaining becomes 5; a lower count is kept.
							if(nNewExtra<nOldNum){
								arrBackSon.put(sNumberKey,nNewExtra);//最大剩余可投人次
							}
							Logs.e("arrBackData.put(arrBackSon)",arrBackSon);
							arrBackData.put(arrBackSon);//返回购物车数据
							break;
						}
					}
				}
			} catch (Exception e) {}
		}
		Logs.e("arrBackData",arrBackData);
		// The stored list is overwritten even when arrNewData is empty, which empties it.
		new SPManage(mContext).setCartData(arrBackData);
	}
	
	
	
}
