// Stand-in for the com.soulrelay.uploadpic library (CommonUtils), which no Maven registry serves.
// Double-click guard, camera check through the PackageManager, and the system crop screen
// (com.android.camera.action.CROP) for the head photo: it writes the crop to
// FileUtil.getHeadPhotoDir() + "user_photo_temp.jpg" and answers request code 2002, which is
// the code the app handles as "crop done".
package com.soulrelay.uploadpic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.Toast;

public class CommonUtils {
    static final int REQUEST_CROP = 2002;
    private static final long DOUBLE_CLICK_MS = 500;
    private static final int CROP_SIZE = 300;

    private static long sLastClickTime = -1;

    private CommonUtils() {
    }

    /** True when called again within 500 ms of the previous call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClickTime >= 0 && now - sLastClickTime < DOUBLE_CLICK_MS;
        sLastClickTime = now;
        return fast;
    }

    public static boolean isExistCamera(Context context) {
        FileUtil.remember(context);
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Opens the system crop screen for the picture at uri; square makes it crop 1:1.
     * Shows a toast when no crop screen can be opened.
     */
    public static void cutPhoto(Activity activity, Uri uri, boolean square) {
        FileUtil.remember(activity);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (square) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", CROP_SIZE);
            intent.putExtra("outputY", CROP_SIZE);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.getHeadPhotoFileTemp()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (RuntimeException e) {
            // ActivityNotFoundException (no crop screen) or FileUriExposedException.
            Toast.makeText(activity, "无法打开图片裁剪", Toast.LENGTH_SHORT).show();
        }
    }
}
