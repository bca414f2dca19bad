// Stand-in for the Meiqia chat SDK (com.meiqia.meiqiasdk.util.MQConfig), which no Maven registry
// serves. No chat service is contacted: init() makes a client id once per process and calls back
// onSuccess at once (the app opens the chat from the main thread).
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.uilimageloader.UILImageLoader;

import java.util.UUID;

public class MQConfig {
    private static String sClientId;

    private MQConfig() {
    }

    public static void init(Context context, String appKey, UILImageLoader imageLoader,
                            OnInitCallback callback) {
        if (sClientId == null) {
            sClientId = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(sClientId);
        }
    }
}
