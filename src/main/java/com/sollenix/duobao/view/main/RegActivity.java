/*
 * Registers a new account by phone, password and SMS code. Sending a code (request 20030) first
 * checks the phone, the password and the agreement box, then starts the countdown button. When the
 * send succeeds, the phone is recorded in the shared SmsData.sRegSmsPhone. Registration (request
 * 20003) needs that field set and a code of at least four characters. On success it stores the
 * user data app-wide, remembers the phone and the processed password, and opens MainActivity.
 * Replies are dispatched in mHandler by arg2, and any failed reply stops the countdown and shows
 * the server text.
 */
package com.sollenix.duobao.view.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.SmsData;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.TimeButton;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;

public class RegActivity extends P2pActivity implements View.OnClickListener {
    /**
     * Countdown on the send button; started on each send and stopped on any failed reply.
     */
    private TimeButton mTimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        findViewById(R.id.but_p_ok).setOnClickListener(this);
        findViewById(R.id.but_send).setOnClickListener(this);
        findViewById(R.id.textview_protocol).setOnClickListener(this);
        init();
    }


    public void init() {
        setTit("注册");
        setRight("登录", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getTool().startActivity(LoginActivity.class);
            }
        });

        mTimeButton = (TimeButton) findViewById(R.id.but_send);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void onClick(View arg0) {
        if (arg0.getId() == R.id.but_p_ok) {
            if (isValidation()) {

                // Registration stays blocked until a send succeeds, because each new send clears
                // this field and only a successful reply sets it again.
                if (StringUtils.isEmpty(SmsData.sRegSmsPhone)) {
                    Mess.show("请先填写短信验证码");
                    getTool().setFocus(R.id.edit_p_checkcode);
                    return;
                }

                String sCheckCode = getTool().getText(R.id.edit_p_checkcode);
                // Only the length is checked here: "123" is refused while "1234" goes ahead.
                if (sCheckCode.length() < 4) {
                    Mess.show("短信验证码不得少于4位");
                    getTool().setFocus(R.id.edit_p_checkcode);
                    return;
                }

                JSONObject arrData = new JSONObject();
                try {
                    arrData.put("_account", getTool().getText(R.id.edit_p_phone));
                    arrData.put("_password", ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass)));
                    arrData.put("_code", sCheckCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ClientParams params = new ClientParams(20003, arrData);
                InterfaceUtil.postServer(params, mHandler);
            }
        } else if (arg0.getId() == R.id.but_send) {
            if (isValidation()) {
                // Clearing the field first means a failed or pending send leaves registration
                // blocked rather than reusing an earlier phone.
                SmsData.sRegSmsPhone = null;
                mTimeButton.start();

                String sPhone = getTool().getText(R.id.edit_p_phone);
                JSONObject arrData = new JSONObject();
                try {
                    arrData.put("_mobile", sPhone);
                    arrData.put("_type", "1001");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ClientParams params = new ClientParams(20030, arrData);
                InterfaceUtil.postServer(params, mHandler);
            }
        } else if (arg0.getId() == R.id.textview_protocol) {
            getTool().startActivity(RegProtocolActivity.class);
        }
    }


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    // arg2 tells which request the reply answers, so one handler serves both
                    // sending the code and registering.
                    switch (msg.arg2) {
                        case 20003:
                            try {
                                JSONObject mUserData = new JSONObject(msg.obj.toString());
                                p2pApp.getApp().getUserInfo().setUserData(mUserData);
                                Mess.show("注册成功");

                                SPManage mSP = new SPManage(RegActivity.this);
                                mSP.setLastUserPhone(getTool().getText(R.id.edit_p_phone));
                                mSP.setLastUserPwd(ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass)));
                                getTool().setText(R.id.edit_p_pass, "");

                                getTool().startActivity(MainActivity.class);
                            } catch (Exception e) {
                                Mess.show("注册失败，解析数据失败，请联系网站管理员");
                            }
                            // Runs after success and after a parse failure alike, so the screen
                            // closes in both cases.
                            finish();
                            break;
                        case 20030:
                            try {
                                // The code stays on the server, which checks it at registration; this notes the phone it went to.
                                SmsData.sRegSmsPhone = getTool().getText(R.id.edit_p_phone);
                                Mess.show("发送验证码成功，请查收！");
                            } catch (Exception e) {
                                Mess.show("发送验证码失败，请联系客服！");
                            }
                            break;
                        // A reply with status "1" shows the tips block and takes the button, title
                        // and HTML content texts from the reply. Any other status hides the tips
                        // and restores the default button text.
                        case 20034: {
                            try {
                                JSONObject mExData = new JSONObject(msg.obj.toString());
                                boolean bOpen = mExData.getString("status").equals("1");
                                int nVisiable = bOpen ? View.VISIBLE : View.GONE;
                                getTool().setVisibility(R.id.tips, nVisiable);

                                if (bOpen) {
                                    getTool().setText(R.id.but_p_ok, mExData.getString("button_text"));
                                    getTool().setText(R.id.tips_title, mExData.getString("tips_title"));
                                    getTool().setText(R.id.tips_content, Html.fromHtml(mExData.getString("tips_content")));
                                } else {
                                    getTool().setText(R.id.but_p_ok, "立即注册");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                } else {
                    // On a failed reply to any request the countdown is stopped and the server
                    // text is shown.
                    mTimeButton.stop();
                    Mess.show(msg.obj.toString());
                }
            } else {
                mTimeButton.stop();
                Mess.show(msg.obj.toString());
            }
        }
    };

    /**
     * Shared by send and register. The phone must pass isMobileNO, the password must be 6 to 24
     * characters (5 or 25 fail), and the agreement box must be checked. Checks run in that order
     * and stop at the first failure, which gets the focus.
     */
    public boolean isValidation() {
        boolean b = false;
        String sPhone = getTool().getText(R.id.edit_p_phone);
        if (!ValidateUtil.isMobileNO(sPhone)) {
            Mess.show("手机号码格式错误");
            getTool().setFocus(R.id.edit_p_phone);
        } else {
            String sPass = getTool().getText(R.id.edit_p_pass);
            if (sPass.length() < 6 || sPass.length() > 24) {
                Mess.show("请输入6-24个字符密码");
                getTool().setFocus(R.id.edit_p_pass);
            } else {
                CheckBox mCb = (CheckBox) findViewById(R.id.cb_protocol);
                if (mCb.isChecked() == false) {
                    Mess.show("请先同意服务协议");
                    getTool().setFocus(R.id.cb_protocol);
                } else {
                    b = true;
                }
            }
        }
        return b;
    }
}
