/*
 * Runs the "more" settings screen, which has four rows. The about-us row posts a request and gets
 * its answer through mHandler, which opens the returned JSON in BaseWebViewActivity. The service
 * and share rows hand off at once. The update row asks UmengUpdateAgent and shows a message of its
 * own only when no update exists.
 */
package com.sollenix.duobao.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sollenix.duobao.Configs;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.setting.share.ShareModel;
import com.sollenix.duobao.view.user.UserCenterFragment;
import com.sollenix.duobao.view.webview.BaseWebViewActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import org.json.JSONObject;

/**
 * 更多：关于我们、在线客服、分享应用、检查更新
 */
public class MoreActivity extends P2pActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		setTit("更多");
		findViewById(R.id.top_menu_1).setOnClickListener(this);
		findViewById(R.id.but_chat_online).setOnClickListener(this);
		findViewById(R.id.but_share_app).setOnClickListener(this);
		findViewById(R.id.but_update_app).setOnClickListener(this);
		// The tag beside the update row reads "V" followed by Configs.sVersion; for example, a
		// value of "2.1" shows as "V2.1".
		getTool().setText(R.id.but_update_app_tag, "V" + Configs.sVersion);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_menu_1)// 关于我们
		{
			// The request body is an empty JSON object, so only the interface code 21032 picks the
			// answer. mHandler's switch matches that same code.
			ClientParams params = new ClientParams(21032, new JSONObject());
			InterfaceUtil.postServer(params, mHandler);
		}
		else if (v.getId() == R.id.but_chat_online)// 在线客服
		{
			UserCenterFragment.openMeiqia(this);
		}
		else if (v.getId() == R.id.but_share_app)// 分享应用
		{
			new ShareModel(this).show();
		}
		else if (v.getId() == R.id.but_update_app)// 检查更新
		{
			// The listener is registered before update() so the result reaches it. With auto popup
			// on, the library shows its own dialog when an update exists, and the listener acts
			// only on STATUS_NO_UPDATE.
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus) {
					if (updateStatus == UmengUpdateAgent.STATUS_NO_UPDATE) {
						Mess.show("当前已是最新版本");
					}
				}
			});
			UmengUpdateAgent.update(this);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success needs what == 1 and arg1 == 1, and arg2 then carries the interface code. Any
			// other what or arg1 shows msg.obj as message text.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					switch (msg.arg2) {
					case 21032:
						// 关于我们：{title, url}，在网页中打开
						try {
							// If the answer is not JSON, the exception is printed and nothing
							// opens.
							JSONObject mData = new JSONObject(msg.obj.toString());
							getTool().startActivity(BaseWebViewActivity.class, mData);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				} else {
					Mess.show(msg.obj.toString());
				}
			} else {
				Mess.show(msg.obj.toString());
			}
		}
	};
}
