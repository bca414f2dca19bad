/*
 * Changes the payment password of the logged-in user. Both buttons run isValidate first, so the
 * new password and its confirmation must be filled in and equal before a code can be requested or
 * the change sent. The send button posts request 20030 for an SMS code. The confirm button posts
 * request 20005 with the code and both passwords passed through ValidateUtil.getPayPassWord.
 * mHandler shows the result and closes the screen after 20005 succeeds.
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
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;

/**
 * 支付密码修改
 */
public class PayPwdActivity extends P2pActivity implements View.OnClickListener {
    /**
     * This is the same view as but_send. It is started when a code request goes out and stopped by
     * the handler on any failed reply.
     */
    private TimeButton mTimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_pwd);
        findViewById(R.id.but_p_ok).setOnClickListener(this);
        findViewById(R.id.but_send).setOnClickListener(this);
        setTit("修改支付密码");

        mTimeButton = (TimeButton) findViewById(R.id.but_send);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_p_ok) {
            // 校验页面数据
            if (isValidate()) {
                //密码修改
                String pass_checkcode = getTool().getText(R.id.edit_p_checkcode);
                // Only an empty code is refused here, so a one-character code is sent.
                if (pass_checkcode.length() <= 0) {
                    getTool().setFocus(R.id.edit_p_checkcode);
                    Mess.show("请填写短信验证码");
                } else {
                    // 发送请求
                    JSONObject arrData = null;
                    try {
                        arrData = new JSONObject();
                        arrData.put("uid", p2pApp.getApp().getUserInfo().getUserID());
                        arrData.put("valid_code", pass_checkcode);
                        arrData.put("paypassword", ValidateUtil.getPayPassWord(getTool().getText(R.id.edit_p_pass)));
                        // Both fields are sent, although isValidate has already checked that they
                        // are equal.
                        arrData.put("repaypassword", ValidateUtil.getPayPassWord(getTool().getText(R.id.edit_p_pass1)));
                        arrData.put("from", "android");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ClientParams params = new ClientParams(20005, arrData);
                    InterfaceUtil.postServer(params, mHandler);
                }
            }
        } else if (v.getId() == R.id.but_send) {
            //请求验证码
            if (p2pApp.getApp().getUserInfo().getUserID() <= 0L) {
            } else if (!isValidate()) {
            } else {
                // 发送控件倒计时
                mTimeButton.start();

                // The code goes to the account value from the user info, sent under the phone key.
                String sPhone = p2pApp.getApp().getUserInfo().getUserAccount();
                JSONObject arrData = new JSONObject();
                try {
                    arrData.put("phone", sPhone);
                    arrData.put("is_type", "003");//验证码类型
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ClientParams params = new ClientParams(20030, arrData);
                InterfaceUtil.postServer(params, mHandler);
            }
        }
    }

    //校验输入数据
    private boolean isValidate() {
        boolean flag = false;
        String pass = getTool().getText(R.id.edit_p_pass);
        String pass1 = getTool().getText(R.id.edit_p_pass1);
        if (ValidateUtil.isNotAllowPassWord(pass)) {
            getTool().setFocus(R.id.edit_p_pass);
            Mess.show("新支付密码不得为空");
        } else if (ValidateUtil.isNotAllowPassWord(pass1)) {
            getTool().setFocus(R.id.edit_p_pass1);
            Mess.show("确认支付密码不得为空");
        } else if (!pass.equals(pass1)) {
            getTool().setFocus(R.id.edit_p_pass1);
            Mess.show("两次填写密码不一致");
        } else {
            flag = true;
        }
        return flag;
    }


    /****************************************** 回调 *********************************************/
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success needs what == 1 and arg1 == 1, with arg2 matching 20005 or 20030. Every
            // failure shows msg.obj as text and stops the countdown.
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    switch (msg.arg2) {
                        case 20005:
                            Mess.show("修改成功！");
                            finish();
                            break;
                        case 20030:
                            Mess.show("发送验证码成功，请查收！");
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
        }
    };
}
