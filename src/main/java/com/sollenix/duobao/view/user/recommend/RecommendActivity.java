/*
 * Shows the signed-in user's invitation summary and lets them copy or share their invite link.
 * Each onResume either sends the user's id and password as request 21014 or, when nobody is logged
 * in, opens the login screen and closes this one. The reply reaches mHandler on the main thread,
 * which stores it in mData, fills the count, reward, link and HTML rule texts, and draws the link
 * as a QR code. The share button reads url, title and content from that stored reply, so it does
 * nothing until a reply has arrived.
 */
package com.sollenix.duobao.view.user.recommend;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.zxing.QRCodeUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.setting.share.ShareModel;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class RecommendActivity extends P2pActivity implements View.OnClickListener {

	/**
	 * Built once in onCreate; each share tap loads it with the link, title and content from the
	 * latest reply.
	 */
	private ShareModel mShareModel;
	/**
	 * Last successful 21014 reply; stays null until one arrives, which leaves the share button
	 * inert.
	 */
	private JSONObject mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		this.findViewById(R.id.textview_url).setOnClickListener(this);
		this.findViewById(R.id.textview_url).setOnClickListener(this);
		this.findViewById(R.id.btn_copy).setOnClickListener(this);
		this.findViewById(R.id.btn_share).setOnClickListener(this);
		this.findViewById(R.id.recommend_friend).setOnClickListener(this);
		this.findViewById(R.id.recommend_info).setOnClickListener(this);
		mShareModel=new ShareModel( this);
		init();
	} 
	public void init(){
		this.setTit("邀请有奖");
	}

	@Override
	public void onClick(View view) {
		// Tapping the link text or the copy button both copy the shown link; with empty text
		// nothing is copied and no toast appears.
		if (view.getId() == R.id.textview_url||view.getId() == R.id.btn_copy) {
			String sText=getTool().getText(R.id.textview_url);
			if(sText.length()>0){
			    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			    cmb.setText(sText);
			    Mess.show("复制成功,快粘贴给好友吧！");
			}
		}
		else if (view.getId() == R.id.btn_share) {
			if(mData!=null){
				// A missing url, title or content key throws before show(), so no share sheet
				// opens.
				try{
					mShareModel.setShareUrl(mData.getString("url"));
					mShareModel.setShareTitle(mData.getString("title"));
					mShareModel.setShareContent(mData.getString("content"));
					mShareModel.show();
				}catch(Exception e){
					
				}
			}
		}
		else if (view.getId() == R.id.recommend_friend) {
			getTool().startActivity(RecommendFriendActivity.class);
		}
		else if (view.getId() == R.id.recommend_info) {
			getTool().startActivity(RecommendMoneyActivity.class);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so the summary is requested again each time the screen comes
		// back to the front.
		if(p2pApp.getApp().getUserInfo().isLogin()){
			getUserInfo(21014);
		}
		else{
			Mess.show("请先登录！");
			getTool().startActivity(LoginActivity.class);
			// Closed so that backing out of the login screen does not return here.
			finish();
		}
	}
	
	
	public void getUserInfo(int nMethod){
		JSONObject arrData = null;
		try {
			arrData = new JSONObject();
			arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
			arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientParams params = new ClientParams(nMethod, arrData);
		// The reply comes back later on mHandler, with the request code in arg2.
		InterfaceUtil.postServer(params, mHandler);
	}

	Handler mHandler= new Handler(){
		 @Override
		   public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    // Success needs what==1 and arg1==1; any other reply shows msg.obj's text as a toast,
		    // and successful replies for codes other than 21014 are ignored.
		    if(msg.what==1){
		    	if(msg.arg1==1){
		    		switch (msg.arg2) {
		    		case 21014:
		    			try {
		    				 // mData is assigned before the field reads, so a reply missing one
		    				 // key still enables sharing while the later texts and the QR code
		    				 // stay unset.
		    				 mData = new JSONObject(msg.obj.toString());
		    				getTool().setText(R.id.textview_count, mData.getString("success_num"));
		    				getTool().setText(R.id.textview_reward, mData.getString("score"));
		    				getTool().setText(R.id.textview_url, mData.getString("url"));
		    				getTool().setText(R.id.default_tip, Html.fromHtml(mData.getString("rule")));
		    				showQrcode(mData.getString("url"));
						} catch (Exception e) {
							e.printStackTrace();
						}
			    		break;
		    		} 
		    	}else{
		    		Mess.show(msg.obj.toString());
				}
		    }else{
	    		Mess.show(msg.obj.toString());
			}
		   }
		  
	};
	private void showQrcode(String sUrl){

		ImageView mQrcode=(ImageView) findViewById(R.id.img_qrcode);
		Bitmap logo = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);
		// QRCodeUtil draws a 250 by 250 bitmap of the link, with the launcher icon passed as the
		// logo.
		mQrcode.setImageBitmap(QRCodeUtil.createQRImage(sUrl, 250, 250, logo));
	} 
}
