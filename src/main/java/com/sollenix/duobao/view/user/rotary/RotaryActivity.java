/*
 * Shows a web page in a ProgressWebView for logged-in users, loading it on each onResume with the
 * user ID appended to the URL. Users who are not logged in are sent to LoginActivity, and this
 * screen closes.
 */
package com.sollenix.duobao.view.user.rotary;

import android.os.Bundle;

import com.sollenix.duobao.Configs;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.webview.ProgressWebView;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.p2pApp;

/**
 * 幸运转盘
 */
public class RotaryActivity extends P2pActivity {

    ProgressWebView mProgressWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_more);
        setTit("幸运转盘");
        mProgressWebView=(ProgressWebView)findViewById(R.id.view_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 校验用户是否登录
        if (p2pApp.getApp().getUserInfo().isLogin()) {
            // This runs on every resume, so the page reloads each time. For user ID 42 the URL
            // ends in /init/url/42.
            mProgressWebView.loadUrl(Configs.sWebUrl+"/index.php/zhuanpan/zhuanpan/init/url/"+ p2pApp.getApp().getUserInfo().getUserID());
        } else {
            Mess.show("请先登录！");
            getTool().startActivity(LoginActivity.class);
            finish();
        }
    }

}
