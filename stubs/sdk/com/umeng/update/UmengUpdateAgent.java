// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which no Maven registry
// serves. There is no update server: update(Context) asks nothing and reports "no update" to the
// listener set with setUpdateListener, if any. No dialog is ever shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sListener;

    private UmengUpdateAgent() {
    }

    /** No update is ever found, so there is nothing to pop up. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        UmengUpdateListener listener = sListener;
        if (listener != null) {
            listener.onUpdateReturned(STATUS_NO_UPDATE);
        }
    }
}
