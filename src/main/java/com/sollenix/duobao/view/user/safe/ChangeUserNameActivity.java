/*
 * Changes the user's nickname. The confirm button checks the field and posts request 21019 with
 * the user ID, the stored password and the new nickname. mHandler reports the result and closes
 * the screen on success.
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
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.p2pApp;

import org.json.JSONObject;

//修改用户昵称
public class ChangeUserNameActivity extends P2pActivity implements
    View.OnClickListener {
    Button button_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_username);
        setTit("修改昵称");
        button_ = (Button) findViewById(R.id.but_p_ok);
        button_.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_p_ok) {
            // Trimmed first, so a nickname of only spaces becomes empty and is rejected without a
            // request.
            String val = getTool().getText(R.id.edit_username).trim();
            if (!StringUtils.isNotEmpty(val)) {
                Mess.show("昵称不得为空");
            } else {
                JSONObject arrData = new JSONObject();
                try {
                    arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
                    // Sends the password kept in the app's user info, not one typed on this
                    // screen.
                    arrData.put("_password",
                        p2pApp.getApp().getUserInfo().getUserPassWord());
                    arrData.put("_nickname", val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ClientParams params = new ClientParams(21019, arrData);
                InterfaceUtil.postServer(params, mHandler);
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success needs what == 1, arg1 == 1 and arg2 == 21019. Any other success code is
            // ignored, and every failure shows msg.obj as text.
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    switch (msg.arg2) {
                        case 21019:
                            Mess.show("修改昵称成功！");
                            // No local copy of the nickname is changed here; the screen just
                            // closes.
                            finish();
                            break;
                        default:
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
