// Stand-in for the Meiqia chat SDK's conversation screen
// (com.meiqia.meiqiasdk.activity.MQConversationActivity), which no Maven registry serves.
// No chat service exists behind it: the screen is built in code and only says that the online
// chat is a stand-in, followed by the client info the app passed (name, tel, ...), if any.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class MQConversationActivity extends Activity {
    /** Extra holding the client info (a HashMap<String, String>) set by MQIntentBuilder. */
    public static final String EXTRA_CLIENT_INFO = "com.meiqia.meiqiasdk.CLIENT_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(
                "在线客服是一个替身（stand-in）：此版本没有接入在线客服服务，无法发送或接收消息。");
        Serializable extra = getIntent() == null ? null
                : getIntent().getSerializableExtra(EXTRA_CLIENT_INFO);
        if (extra instanceof Map) {
            Map<?, ?> info = new TreeMap<Object, Object>((Map<?, ?>) extra);
            for (Map.Entry<?, ?> entry : info.entrySet()) {
                text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        setContentView(view);
        setTitle("在线客服");
    }
}
