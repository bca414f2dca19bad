/*
 * Changes the login password after checking the old password, an SMS code and two matching
 * new-password fields. The send button starts its countdown and posts request 20030 for a code,
 * and the confirm button posts request 21010 with the old and new passwords. Both requests hand
 * mHandler to InterfaceUtil.postServer, and handleMessage branches on what, arg1 and arg2, with
 * arg2 matched against those same two request numbers. On a successful change the reply is stored
 * as the user's data, the new password is saved through SPManage, and the screen closes.
 */
package com.sollenix.duobao.view.user.safe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.TimeButton;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;

/**
 * 更换登录密码
 * 
 */
public class ChangePwdActivity extends P2pActivity implements View.OnClickListener {

	/**
	 * This is the same view as but_send. It is started when a code is requested and stopped by the
	 * handler on any failed reply, so a successful send leaves the countdown running.
	 */
	private TimeButton mTimeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		setTit("修改密码");
		findViewById(R.id.but_p_ok).setOnClickListener(this);
		findViewById(R.id.but_send).setOnClickListener(this);

        mTimeButton = (TimeButton) findViewById(R.id.but_send);
	}

	@Override
	public void onClick(View v) {
        // Read for both buttons, but only checked on the confirm path.
        String edit_old_pass = getTool().getText(R.id.edit_old_pass);
		if (v.getId() == R.id.but_p_ok) {
			String pass = getTool().getText(R.id.edit_p_pass);
			String pass1 = getTool().getText(R.id.edit_p_pass1);
            // The checks run in order, and the first failure shows one message and moves focus to
            // its field. No request is sent until all of them pass.
            if (ValidateUtil.isNotAllowPassWord(edit_old_pass)) {
                Mess.show("当前密码不得为空");
                getTool().setFocus(R.id.edit_old_pass);
            } else {
                String sCheckCode = getTool().getText(R.id.edit_p_checkcode);
                // Only the length is checked: "123" is rejected and "1234" passes.
                if (sCheckCode.length() < 4) {
                    Mess.show("短信验证码不得少于4位");
                    getTool().setFocus(R.id.edit_p_checkcode);
                } else if (ValidateUtil.isNotAllowPassWord(pass)) {
                    getTool().setFocus(R.id.edit_p_pass);
                    Mess.show("新密码不得为空");
                } else if (ValidateUtil.isNotAllowPassWord(pass1)) {
                    getTool().setFocus(R.id.edit_p_pass1);
                    Mess.show("确认密码不得为空");
                } else if (!pass.equals(pass1)) {
                    getTool().setFocus(R.id.edit_p_pass1);
                    Mess.show("两次填写密码不一致");
                } else {
                    // 发送请求
                    JSONObject arrData = null;
                    try {
                        arrData = new JSONObject();
                        arrData.put("_phone", p2pApp.getApp().getUserInfo().getUserPhone());
                        // Taken from the confirm field, which equals edit_p_pass once the equality
                        // check above has passed.
                        arrData.put("_password", ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass1)));
                        arrData.put("_oldpassword", ValidateUtil.getUserPassWord(edit_old_pass));
                        arrData.put("_code", sCheckCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ClientParams params = new ClientParams(21010, arrData);
                    InterfaceUtil.postServer(params, mHandler);
                }
            }
		} else if (v.getId() == R.id.but_send) {
            // 发送控件倒计时
            mTimeButton.start();

			JSONObject arrData = new JSONObject();
			try {
				arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
				arrData.put("_mobile", p2pApp.getApp().getUserInfo().getUserPhone());
                arrData.put("_type", "1002");//验证码类型
			} catch (Exception e) {
				e.printStackTrace();
			}
            ClientParams params = new ClientParams(20030, arrData);
            InterfaceUtil.postServer(params, mHandler);
		}
	}

	/****************************************** 回调 *********************************************/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 with arg1 == 1 counts as success. Every other reply shows msg.obj as
			// text and stops the countdown, whichever request it answers.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					switch (msg.arg2) {
					case 20030: // 修改密码验证码
						Mess.show("发送验证码成功，请查收！");
                        break;
                        case 21010: // 修改密码
                            Mess.show("密码修改成功！");
                            try {
                                // Needs msg.obj to be JSON text. If parsing fails, the catch skips
                                // saving the user data and password, but finish still runs.
                                JSONObject mUserData = new JSONObject(msg.obj.toString());
                                p2pApp.getApp().getUserInfo().setUserData(mUserData);
                                SPManage sp = new SPManage(ChangePwdActivity.this);
                                sp.setLastUserPwd(ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass)));
                            } catch (Exception e) {
                            }
                            finish();
                            break;
					default:
						break;
					}
				} else {
                    mTimeButton.stop();
					Mess.show(msg.obj.toString());
				}
			} else {
                mTimeButton.stop();
				Mess.show(msg.obj.toString());
			}
		};
	};
}
