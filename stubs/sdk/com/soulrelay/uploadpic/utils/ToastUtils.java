// Stand-in for the com.soulrelay.uploadpic library (ToastUtils), which no Maven registry serves.
// Shows a short Toast.
package com.soulrelay.uploadpic.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private ToastUtils() {
    }

    public static void toast(Context context, String message) {
        FileUtil.remember(context);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
