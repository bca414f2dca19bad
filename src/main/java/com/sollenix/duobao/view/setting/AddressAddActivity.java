/*
 * Form for adding a delivery address: recipient, mobile number, a province/city/area chosen from a
 * popup, the street detail and a default switch. On submit the fields are checked in order, and
 * the first failure stops it with a message and focus on that field. Otherwise it posts request
 * 21022 with the user's id and password plus the address. mHandler closes the screen only on
 * success, so the input stays on a failure.
 */
package com.sollenix.duobao.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.model.ui.UISwitchButton;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.model.utils.ValidateUtil;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.p2pApp;
import com.wpd.address.AddressPopupWindow;

import org.json.JSONObject;

public class AddressAddActivity extends P2pActivity {
    private TextView edit_city;
    private View but_p_ok;
    /**
     * These three are set only by the popup listener. They stay null until a region is chosen, and
     * startAdd rejects that case.
     */
    private String add_province;
    private String add_city;
    private String add_area;
    private EditText edit_username;
    private EditText edit_phone;
    private EditText edit_place;
    private UISwitchButton switch_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        setTit("添加收货地址");
        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_city = (TextView) findViewById(R.id.edit_city);
        edit_place = (EditText) findViewById(R.id.edit_place);
        but_p_ok = findViewById(R.id.but_p_ok);
        switch_btn = (UISwitchButton) findViewById(R.id.switch_btn);

        but_p_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAdd();
            }
        });
        edit_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘操作
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_city
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // A new popup on each tap. Its listener stores the three parts and builds the
                // label; for example "A","B","C" gives "A-B-C", and an empty area gives "A-B".
                AddressPopupWindow mChangeAddressDialog = new AddressPopupWindow(
                        AddressAddActivity.this);
                mChangeAddressDialog
                        .setAddresskListener(new AddressPopupWindow.OnAddressCListener() {
                            @Override
                            public void onClick(String province, String city, String area) {
                                add_province = province;
                                add_city = city;
                                add_area = area;
                                edit_city.setText(province + "-" + city + (StringUtils.isNotEmpty(area) ? "-" + area : ""));
                            }

                        });
                // The popup is given the submit button as the view to show against.
                mChangeAddressDialog.show(but_p_ok);
            }
        });
    }



    // 每次画面重新显示时触发
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * <br>功能详细描述:提交新的收货地址
     */
    public void startAdd() {
        // The order of the checks decides which field gets focus when several are wrong.
        String sAddUserName = edit_username.getText().toString();
        if (!StringUtils.isNotEmpty(sAddUserName)) {
            Mess.show("收货人不得为空！");
            edit_username.requestFocus();
            return;
        }
        String sAddPhone = edit_phone.getText().toString();
        // The number must pass ValidateUtil.isMobileNO; an empty field fails here too.
        if (!ValidateUtil.isMobileNO(sAddPhone)) {
            Mess.show("手机号码格式错误！");
            edit_phone.requestFocus();
            return;
        }
        // Only null is tested. An empty area reported by the popup passes this check.
        if (add_province == null || add_city == null || add_area == null) {
            Mess.show("省份城市不得为空！");
            edit_city.requestFocus();
            return;
        }
        String sAddPlace = edit_place.getText().toString();
        if (!StringUtils.isNotEmpty(sAddPlace)) {
            Mess.show("详细地址不得为空！");
            edit_place.requestFocus();
            return;
        }
        String sDefault = "";
        // The switch state is sent as "Y" or "N".
        if (switch_btn.isChecked()) {
            sDefault = "Y";
        } else {
            sDefault = "N";
        }
        JSONObject arrData = null;
        // An exception while building the body is printed, and the request is still posted.
        try {
            arrData = new JSONObject();
            arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
            arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
            arrData.put("add_province", add_province);
            arrData.put("add_city", add_city);
            arrData.put("add_area", add_area);
            arrData.put("add_place", sAddPlace);
            arrData.put("add_phone", sAddPhone);
            arrData.put("add_username", sAddUserName);
            arrData.put("add_default", sDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClientParams params = new ClientParams(21022,
                arrData);
        InterfaceUtil.postServer(params, mHandler);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success is what == 1 with arg1 == 1. It shows a toast and finishes the screen; any
            // other reply shows msg.obj and keeps the form open.
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    try {
                        Mess.show("添加成功");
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

}
