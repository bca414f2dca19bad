/*
 * Wraps one request: a method number plus a JSON payload, with an optional extra object the caller
 * can attach and read back. getData nests the payload under "param" beside key, platform, version
 * and channel fields and then tries to add device identifiers. getEncodeContent turns that whole
 * object into an AES-encrypted string for sending.
 */
package com.sollenix.duobao.controller.interfaces;

import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sollenix.duobao.Configs;
import com.sollenix.duobao.model.utils.DeviceUtils;
import com.sollenix.duobao.model.utils.secret.AESCrypt;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;

public class ClientParams {
	public ClientParams( int nMethod ,JSONObject arrData ){ 
		this.setMethod( nMethod );
		this.arrData=arrData;
	}
	private int nMethod;
	private JSONObject arrData;
	private JSONObject arrExtra;
	/**
	 * 设置扩展用配置代码关联参数
	 * @param arrExtra 参数对象
	 */
	public void setExtra(JSONObject arrExtra ){
		this.arrExtra=arrExtra ;
	}
	
	/**
	 * 获取扩展用配置代码关联参数
	 * @return 
	 */
	public JSONObject getExtra(){
		return this.arrExtra  ;
	}
	
	public void setMethod( int nMethod )
	{	this.nMethod=nMethod;	}
	
	public int getMethod()
	{
		return this.nMethod;
	}
	
	public JSONObject getData() {
		JSONObject mJsonObject=new JSONObject();
		try {
			 mJsonObject.put( "param" ,  arrData );
			 mJsonObject.put( "key" ,"YOUR_INTERFACE_KEY"  );
			 mJsonObject.put( "platform" ,"android");
			 mJsonObject.put( "version" ,  Configs.sVersion);
			 mJsonObject.put( "chanel" ,  Configs.sChannel);
		} catch ( Exception e ) {
			e.printStackTrace();
			return mJsonObject;
		}
		// Device fields are best effort: the first failure skips the rest of this block while the
		// request still goes on.
		try {
			mJsonObject.put("mac",DeviceUtils.getLocalIpAddress());
			mJsonObject.put("imei",((TelephonyManager) p2pApp.getApp().getSystemService(p2pApp.getApp().TELEPHONY_SERVICE)).getDeviceId());
			mJsonObject.put("android_id",Settings.System.getString(p2pApp.getApp().getContentResolver(),Settings.Secure.ANDROID_ID));
		} catch (Exception e) {}
		return mJsonObject;
	}
	
	public String getEncodeContent()
	{
		// Builds the JSON anew on each call, so device fields are read again every time.
		return ( new AESCrypt() ).encrypt( getData().toString() );
	}
}
