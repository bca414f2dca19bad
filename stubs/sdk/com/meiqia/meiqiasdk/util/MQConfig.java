// Stand-in for the Meiqia chat SDK (com.meiqia.meiqiasdk.util.MQConfig), which no Maven registry
// serves. No chat service is contacted: init() makes a client id once per process, keeps the app
// key, and calls back onSuccess on the main thread (at once when called there, else posted to it).
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.uilimageloader.UILImageLoader;

import java.util.UUID;

public class MQConfig {
    private static String sAppKey;
    private static String sClientId;

    private MQConfig() {
    }

    public static void init(Context context, String appKey, UILImageLoader imageLoader,
                            final OnInitCallback callback) {
        final String clientId;
        synchronized (MQConfig.class) {
            sAppKey = appKey;
            if (sClientId == null) {
                sClientId = UUID.randomUUID().toString().replace("-", "");
            }
            clientId = sClientId;
        }
        if (callback == null) {
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(clientId);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            new Handler(Looper.getMainLooper()).post(report);
        }
    }
}
