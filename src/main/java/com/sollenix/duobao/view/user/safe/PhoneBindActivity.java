/*
 * Binds a mobile number to the logged-in account using two server calls. Method 20030 asks for a
 * verification code to be sent to the entered number, and method 21020 submits that number
 * together with the code. Both buttons go through one click handler that validates the number
 * first. Both replies come back to the same Handler, which tells them apart by the method code in
 * arg2. The TimeButton is started on the send click and stopped by the handler whenever a reply is
 * not a success.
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

public class PhoneBindActivity extends P2pActivity implements View.OnClickListener{

    Button button_;
    private TimeButton mTimeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);

        setTit("绑定手机");

        button_ = (Button)findViewById(R.id.but_p_ok);
        button_.setOnClickListener(this);

        findViewById(R.id.but_send).setOnClickListener(this);
        // This is the same view whose click listener was set just above; the cast requires the
        // layout to declare but_send as a TimeButton.
        mTimeButton = (TimeButton)findViewById(R.id.but_send);

    }

    @Override
    public void onClick(View v) {

        // The trimmed number is read for both buttons, so the code request and the bind request
        // carry the same value.
        String val =  getTool().getText(R.id.edit_phone).trim();

        // This check runs before the button is identified, so sending a code also needs a valid
        // number. An invalid number returns with no request posted and without starting the timer.
        if(!ValidateUtil.isMobileNO(val)){

            Mess.show("手机格式错误");
            return;
        }

        if(v.getId() == R.id.but_p_ok){
            String sCheckCode = getTool().getText(R.id.edit_p_checkcode);

            // Only the length is checked here. For example, a 3-character code is rejected and
            // focus returns to the code field, while any 4 or more characters are sent to the
            // server.
            if(sCheckCode.length()<4){
                Mess.show("验证码不得少于4位");
                getTool().setFocus(R.id.edit_p_checkcode);
                return;
            }

            JSONObject arrData = new JSONObject();
            // A failure while filling the object is only printed; the request below is still
            // posted with whatever fields were added.
            try {
                arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
                arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
                arrData.put("_phone_bind", val);
                arrData.put("_code", sCheckCode);

            } catch (Exception e) {
                e.printStackTrace();
            }

            ClientParams params =new ClientParams(21020, arrData);
            InterfaceUtil.postServer(params,mHandler);


        }else if(v.getId() == R.id.but_send){
            // The timer starts before the request is posted, so a failing reply has to stop it
            // again in the handler.
            mTimeButton.start();


            JSONObject arrData = new JSONObject();
            try {
                arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
                arrData.put("_mobile", val);
                arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
                arrData.put("_type", "1004");

            } catch (Exception e) {
                e.printStackTrace();
            }

            ClientParams params =new ClientParams(20030, arrData);

            InterfaceUtil.postServer(params,mHandler);

        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what==1 with arg1==1 is handled as success, with arg2 holding the method code. Every
            // other combination stops the timer and shows msg.obj as the message text.
            if(msg.what==1){
                if(msg.arg1==1){

                    switch(msg.arg2){
                        case 20030:{
                            Mess.show("发送验证码成功，请查收！");

                        }break;
                        case 21020:{
                            Mess.show("绑定手机号码成功！");
                            // The screen closes only after the bind call succeeds; a successful
                            // code request leaves it open for entering the code.
                            finish();

                        }break;

                    }

                }else{

                    mTimeButton.stop();
                    Mess.show(msg.obj.toString());

                }
            }else{
                mTimeButton.stop();
                Mess.show(msg.obj.toString());
            }



        }
    };
}
