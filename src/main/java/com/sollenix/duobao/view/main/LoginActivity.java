/*
 * Signs a user in by phone and password. It validates both fields, then posts request 20001 while
 * a loading dialog is shown. The reply comes back through mHandler, which dismisses the dialog
 * first. On success the handler stores the user data app-wide, remembers the phone and the
 * processed password, and moves to MainActivity. On start the screen prefills the last phone used,
 * and it links to registration and password recovery.
 */
package com.sollenix.duobao.view.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.dialog.LoadingDialog;
import com.sollenix.duobao.model.ui.dialog.RuningDialog;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.user.safe.ForgetPwdActivity;

import org.json.JSONObject;

public class LoginActivity extends P2pActivity implements View.OnClickListener {

    /**
     * Set when a login request starts and dismissed by the handler; it stays null until the first
     * request, hence the null check there.
     */
    RuningDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.but_p_ok).setOnClickListener(this);
        findViewById(R.id.but_p_reg).setOnClickListener(this);
        findViewById(R.id.textview_forget).setOnClickListener(this);
        init();
    }


    public void init() {
        setTit("登录");
        setRight("注册", new toReg());

        SPManage mSP = new SPManage(this);
        try {
            String sPhone = mSP.getLastUserPhone();
            // The saved phone is filled in only when it passes the mobile-number check, and focus
            // then moves to the password field.
            if (ValidateUtil.isMobileNO(sPhone)) {
                getTool().setText(R.id.edit_p_phone, sPhone);
                getTool().setFocus(R.id.edit_p_pass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class toReg implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getTool().startActivity(RegActivity.class);

        }
    }

    public void onClick(View arg0) {
        if (arg0.getId() == R.id.but_p_ok) {
            if (isValidation()) {
                JSONObject arrData = new JSONObject();
                try {
                    arrData.put("_account", getTool().getText(R.id.edit_p_phone));
                    // The password goes through ValidateUtil.getUserPassWord, and the same
                    // processed value is what gets saved after a successful login.
                    arrData.put("_password", ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A new dialog is created for each attempt and replaces the earlier reference.
                mDialog = LoadingDialog.getLoadingDialog(this, "加载中");
                mDialog.show();
                ClientParams params = new ClientParams(20001, arrData);
                // The server reply is delivered to mHandler, not returned here.
                InterfaceUtil.postServer(params, mHandler);
            }
        } else if (arg0.getId() == R.id.textview_forget) {
            getTool().startActivity(ForgetPwdActivity.class);
        } else if (arg0.getId() == R.id.but_p_reg) {
            getTool().startActivity(RegActivity.class);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != mDialog) {
                mDialog.dismiss();
            }

            // what == 1 with arg1 == 1 marks success, and obj then holds the user JSON text; in
            // every other case obj is shown to the user as a message.
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    try {
                        JSONObject mUserData = new JSONObject(msg.obj.toString());
                        p2pApp.getApp().getUserInfo().setUserData(mUserData);
                        Mess.show("登录成功");

                        SPManage mSP = new SPManage(LoginActivity.this);
                        // The phone is read from the field when the reply arrives, so it reflects
                        // the field's content at that moment.
                        mSP.setLastUserPhone(getTool().getText(R.id.edit_p_phone));
                        mSP.setLastUserPwd(ValidateUtil.getUserPassWord(getTool().getText(R.id.edit_p_pass)));
                        getTool().setText(R.id.edit_p_pass, "");

                        getTool().startActivity(MainActivity.class);
                        finish();
                    } catch (Exception e) {
                        // A parse or storage failure is only logged; the user stays on this screen
                        // and sees no message.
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
     * Returns true only when the phone passes isMobileNO and isNotAllowPassWord does not reject
     * the password. The first field that fails gets a message and the focus, and later checks are
     * skipped.
     */
    public boolean isValidation() {
        boolean b = false;
        String sPhone = getTool().getText(R.id.edit_p_phone);
        if (!ValidateUtil.isMobileNO(sPhone)) {
            Mess.show("手机号码格式错误");
            getTool().setFocus(R.id.edit_p_phone);
        } else {
            String sPass = getTool().getText(R.id.edit_p_pass);
            if (ValidateUtil.isNotAllowPassWord(sPass)) {
                Mess.show("密码不得为空");
                getTool().setFocus(R.id.edit_p_pass);
            } else {
                b = true;
            }
        }
        return b;
    }
}
