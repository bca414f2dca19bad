// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no Maven
// registry serves. Nothing is collected or sent: the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onEvent(Context context, String eventId, String value) {
    }
}
