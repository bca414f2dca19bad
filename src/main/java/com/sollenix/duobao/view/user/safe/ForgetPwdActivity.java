/*
 * Resets a forgotten login password using a phone number and an SMS code, without needing a
 * logged-in user. Both buttons first require a valid mobile number. The send button then starts
 * the countdown and posts request 20030, while the confirm button checks the code and both
 * password fields before posting request 21010. Replies reach mHandler, which shows the outcome
 * and closes the screen after a successful reset.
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
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;

import org.json.JSONObject;

/**
 * 找回登录密码
 */
public class ForgetPwdActivity extends P2pActivity implements View.OnClickListener {

    /**
     * This is the same view as but_send. It is only started after the phone check passes, and the
     * handler stops it on any failed reply.
     */
    private TimeButton mTimeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fgt_pwd);
        setTit("找回密码");
        findViewById(R.id.but_p_ok).setOnClickListener(this);
        findViewById(R.id.but_send).setOnClickListener(this);
        mTimeButton = (TimeButton) findViewById(R.id.but_send);
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons, so each path applies the same isMobileNO check.
        String phone = getTool().getText(R.id.edit_p_phone);
        if (v.getId() == R.id.but_p_ok) {
            String pass = getTool().getText(R.id.edit_p_pass);
            String pass1 = getTool().getText(R.id.edit_p_pass1);
            if(!ValidateUtil.isMobileNO(phone)) {
                Mess.show("手机号码格式错误！");
                getTool().setFocus(R.id.edit_p_phone);
            } else {
                String sCheckCode = getTool().getText(R.id.edit_p_checkcode);
                // After the phone check, the first failing check wins: a code of "12" stops here
                // with focus on the code field, even if the passwords are also empty.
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
                        // Reads the phone field again; it holds the same text that passed
                        // isMobileNO above.
                        arrData.put("_phone", getTool().getText(R.id.edit_p_phone));
                        arrData.put("_password", ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass1)));
                        arrData.put("_code", sCheckCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ClientParams params = new ClientParams(21010, arrData);
                    InterfaceUtil.postServer(params, mHandler);
                }
            }
        } else if (v.getId() == R.id.but_send) {
            if (!ValidateUtil.isMobileNO(phone)) {
                Mess.show("手机号码格式错误！");
                getTool().setFocus(R.id.edit_p_phone);
            } else {
                // 发送控件倒计时
                mTimeButton.start();

                JSONObject arrData = new JSONObject();
                try {
                    arrData.put("_mobile", phone);
                    // No user ID is sent; the typed phone number and type 1003 are the only
                    // fields.
                    arrData.put("_type", "1003");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ClientParams params = new ClientParams(20030, arrData);
                InterfaceUtil.postServer(params, mHandler);
            }
        }
    }

	/****************************************** 回调 *********************************************/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success is what == 1 and arg1 == 1, with arg2 naming the request. A successful reset
			// only closes the screen and stores no password or user data.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					switch (msg.arg2) {
					case 20030: // 重置密码验证码
						Mess.show("发送验证码成功，请查收！");
						break;
                        case 21010: // 重置密码
                            Mess.show("密码重设成功！");
                            finish();
                            break;
					default:
						break;
					}
				} else {
                    // This runs for either request, so a rejected reset also stops a countdown
                    // started by an earlier send.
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
