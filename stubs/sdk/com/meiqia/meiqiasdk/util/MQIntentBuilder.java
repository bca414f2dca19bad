// Stand-in for the Meiqia chat SDK (com.meiqia.meiqiasdk.util.MQIntentBuilder), which no Maven
// registry serves. build() returns an Intent for the stand-in chat screen
// com.meiqia.meiqiasdk.activity.MQConversationActivity, carrying the client info as extras.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;
import java.util.Map;

public class MQIntentBuilder {
    private final Context mContext;
    private HashMap<String, String> mClientInfo;

    public MQIntentBuilder(Context context) {
        mContext = context;
    }

    public MQIntentBuilder setClientInfo(Map<String, String> clientInfo) {
        mClientInfo = clientInfo == null ? null : new HashMap<String, String>(clientInfo);
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(mContext, MQConversationActivity.class);
        if (mClientInfo != null) {
            intent.putExtra(MQConversationActivity.EXTRA_CLIENT_INFO, mClientInfo);
        }
        return intent;
    }
}
