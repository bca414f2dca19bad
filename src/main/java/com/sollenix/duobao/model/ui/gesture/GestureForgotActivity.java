/*
 * Clears the gesture lock once the user logs in again with phone number and password on the login
 * layout. The phone field is prefilled with the last saved number when it passes the mobile check.
 * On confirm, validated input is posted to the server with mHandler as the reply target. A reply
 * with what 1 and arg1 1 stores the returned JSON as the user's data, clears the gesture, saves
 * phone and password and opens the main screen. Any other reply shows msg.obj as text.
 */
package com.sollenix.duobao.model.ui.gesture;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.user.safe.ForgetPwdActivity;

import org.json.JSONObject;

/**
 * 忘记手势
 */
public class GestureForgotActivity extends P2pActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.but_p_ok).setOnClickListener(this);
		findViewById(R.id.textview_forget).setOnClickListener(this);
		// This screen only logs in, so the register button is hidden.
		getTool().setVisibility(R.id.but_p_reg, View.GONE);

		init();
	}

	public void init() {
		setTit("清空手势密码");

		final SPManage sp = new SPManage(this);
		try {
			final String sPhone = sp.getLastUserPhone();
			if (ValidateUtil.isMobileNO(sPhone)) {
				getTool().setText(R.id.edit_p_phone, sPhone);
				getTool().setFocus(R.id.edit_p_pass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getTool().setText(R.id.but_p_ok, "确认");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.but_p_ok) {
			if (this.isValidation()) {
				JSONObject arrData = new JSONObject();
				try {
					arrData.put("_account", getTool().getText(R.id.edit_p_phone));
					// The password is passed through ValidateUtil.getUserPassWord, the same step
					// used when it is saved after success.
					arrData.put("_password", ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass)));
					arrData.put("from", "android");
				} catch (Exception e) {
					e.printStackTrace();
				}

				ClientParams params = new ClientParams(20001,
						arrData);
				InterfaceUtil.postServer(params, mHandler);
			}
		} else if (id == R.id.textview_forget) {
			getTool().startActivity(ForgetPwdActivity.class);
		}
	}

	/**
	 * Created as a field, so it handles replies on the thread that built the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					try {
						// If the reply text is not valid JSON, the catch leaves the gesture and
						// saved credentials untouched and the screen stays open.
						final JSONObject mUserData = new JSONObject(msg.obj.toString());
						p2pApp.getApp().getUserInfo().setUserData(mUserData);
						Mess.show("手势密码已关闭！");

						final SPManage sp = new SPManage(GestureForgotActivity.this);
						sp.setGesture("");
						sp.setLastUserPhone(getTool().getText(R.id.edit_p_phone));

						// 记录帐号密码
						sp.setLastUserPwd(ValidateUtil.getUserPassWord(getTool()
								.getText(R.id.edit_p_pass)));
						// The password field is cleared once the password has been saved.
						getTool().setText(R.id.edit_p_pass, "");

						// 跳到主页
						getTool().startActivity(MainActivity.class);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Mess.show(msg.obj.toString());
				}
			} else {
				Mess.show(msg.obj.toString());
			}
		}
	};

	/**
	 * Stops at the first bad field, focusing it and showing why, so the request is sent only when
	 * both checks pass.
	 */
	public boolean isValidation() {

		final String sPhone = getTool().getText(R.id.edit_p_phone);
		if (!ValidateUtil.isMobileNO(sPhone)) {
			Mess.show("手机号码格式错误");
			getTool().setFocus(R.id.edit_p_phone);
			return false;
		}

		final String sPass = getTool().getText(R.id.edit_p_pass);
		if (ValidateUtil.isNotAllowPassWord(sPass)) {
			Mess.show("密码不得为空");
			getTool().setFocus(R.id.edit_p_pass);

			return false;
		}

		return true;
	}
}
