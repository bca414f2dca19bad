// Stand-in for the Umeng push SDK helper com.umeng.common.message.UmengMessageDeviceConfig,
// which no Maven registry serves. It reads the app's own version from the PackageManager.
package com.umeng.common.message;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UmengMessageDeviceConfig {
    private UmengMessageDeviceConfig() {
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
