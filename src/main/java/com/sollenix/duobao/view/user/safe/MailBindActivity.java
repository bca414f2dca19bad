/*
 * Binds an email address to the logged-in account in two steps. The send button starts the
 * countdown and posts request 21017 with the user ID, the stored password and the address. The
 * confirm button posts request 21018 with the same fields plus the emailed code. mHandler shows
 * each result and closes the screen once binding succeeds.
 */
package com.sollenix.duobao.view.user.safe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.TimeButton;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;

// 绑定邮箱
public class MailBindActivity extends P2pActivity implements View.OnClickListener {
	
	Button button_;
    /**
     * This is the same view as but_send, and the handler stops it on any failed reply.
     */
    private TimeButton mTimeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_bind);
		setTit("绑定邮箱");
		button_ = (Button) findViewById(R.id.but_p_ok);
		button_.setOnClickListener(this);
        findViewById(R.id.but_send).setOnClickListener(this);
        mTimeButton = (TimeButton) findViewById(R.id.but_send);
	}

	@Override
	public void onClick(View v) {
        // 校验邮箱
        String val = getTool().getText(R.id.edit_mail).trim();
        // Checked before the button is identified, so an invalid address blocks both sending a
        // code and binding, and neither one starts the countdown.
        if (!ValidateUtil.isEmail(val)) {
            Mess.show("邮箱格式错误");
        } else if (v.getId() == R.id.but_p_ok) {
            String sCheckCode = getTool().getText(R.id.edit_p_checkcode);
            // Only the length is checked, so "abc" is refused while any four characters are passed
            // to the server.
            if (sCheckCode.length() < 4) {
                Mess.show("邮箱验证码不得少于4位");
                getTool().setFocus(R.id.edit_p_checkcode);
            } else {
				JSONObject arrData = new JSONObject();
				try {
                    arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
                    arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
                    // Sends the trimmed address from the field. If the field was edited after
                    // sending, this may differ from the address the code was mailed to.
                    arrData.put("_email_bind", val);
                    arrData.put("_email_code", sCheckCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
                ClientParams params = new ClientParams(21018, arrData);
                InterfaceUtil.postServer(params, mHandler);
            }
        } else if (v.getId() == R.id.but_send){
            // 发送控件倒计时
            mTimeButton.start();

            JSONObject arrData = new JSONObject();
            try {
                arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
                arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
                arrData.put("_email_bind", val);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ClientParams params = new ClientParams(21017, arrData);
            InterfaceUtil.postServer(params, mHandler);
        }
	}
	
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success needs what == 1 and arg1 == 1. arg2 then tells the two requests apart, and
			// only 21018 closes the screen.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
                    switch (msg.arg2) {
                        case 21017:
                            Mess.show("发送验证码成功，请查收！");
                            break;
                        case 21018:
                            Mess.show("绑定邮箱成功！");
                            finish();
                            break;
                        default:
                            break;
                    }
				} else {
                    // This runs for either request, so a failed bind also stops the countdown.
                    mTimeButton.stop();
					Mess.show(msg.obj.toString());
				}
			} else {
                mTimeButton.stop();
				Mess.show(msg.obj.toString());
			}
		}
	};

}
