/*
 * Shows a service agreement fetched from the server each time the screen comes to the front.
 * onCreate binds the text view and builds the loading dialog, which must exist before onResume
 * calls init. init shows the dialog and posts request 21003 with mHandler as the reply target. The
 * handler closes the dialog, then either renders the reply as HTML or shows its text as a message.
 */
package com.sollenix.duobao.view.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.dialog.LoadingDialog;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;

public class RegProtocolActivity extends P2pActivity {
	TextView textview_content;
	Dialog mDialog;
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mDialog!=null)mDialog.dismiss();
			// Only a reply with what 1 and arg1 1 is rendered as content; any other combination
			// has its obj text shown as a message instead.
			if(msg.what == 1){
				if(msg.arg1 == 1){
					textview_content.setText(Html.fromHtml(msg.obj.toString()));
				}else{
					Mess.show(msg.obj.toString());
				}
			}else{
				Mess.show(msg.obj.toString());
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_protocol);
		setTit("服务协议");
		textview_content = (TextView)findViewById(R.id.textview_content);
		mDialog = LoadingDialog.getLoadingDialog(this, "加载中");
	}
	@Override
	public void onResume(){
		super.onResume();
		init();
	}
	private void init(){
		mDialog.show();
		// The request carries no extra parameters, only the numeric code.
		ClientParams para = new ClientParams(21003, null);
		InterfaceUtil.postServer(para, mHandler);
	}
}
