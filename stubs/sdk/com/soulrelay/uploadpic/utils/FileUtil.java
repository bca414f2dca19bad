// Stand-in for the com.soulrelay.uploadpic library (FileUtil), which no Maven registry serves.
// Keeps the head photo files in "head_photo/" under the app's cache dir: user_photo_raw.jpg (the
// camera picture, or the bitmap saved by saveCutBitmapForCache) and user_photo_temp.jpg (the
// cropped result written by the crop screen CommonUtils.cutPhoto opens). The callers' path
// methods take no Context, so the application context is remembered from the stand-ins' calls
// that do get one (CommonUtils.isExistCamera / cutPhoto, ToastUtils.toast, saveCutBitmapForCache);
// if a path is asked for before any of them, the dir lies under java.io.tmpdir (on Android that
// property is the app's cache dir too). Once chosen, the dir stays the same for the application.
package com.soulrelay.uploadpic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {
    static final String RAW_NAME = "user_photo_raw.jpg";
    static final String TEMP_NAME = "user_photo_temp.jpg";
    private static final String DIR_NAME = "head_photo";

    private static Context sAppContext;
    private static File sDir;

    private FileUtil() {
    }

    static synchronized void remember(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (sAppContext != app) {
            // A new application (a new process, or a new test): its own cache dir from now on.
            // The first application seen keeps a dir already chosen under java.io.tmpdir.
            if (sAppContext != null) {
                sDir = null;
            }
            sAppContext = app;
        }
    }

    private static synchronized File headPhotoDir() {
        if (sDir == null) {
            File base = sAppContext != null ? sAppContext.getCacheDir()
                    : new File(System.getProperty("java.io.tmpdir", "/tmp"));
            sDir = new File(base, DIR_NAME);
        }
        if (!sDir.isDirectory()) {
            sDir.mkdirs();
        }
        return sDir;
    }

    /** The head photo dir, ending with a file separator. */
    public static String getHeadPhotoDir() {
        return headPhotoDir().getAbsolutePath() + File.separator;
    }

    public static File getHeadPhotoFileRaw() {
        return new File(headPhotoDir(), RAW_NAME);
    }

    static File getHeadPhotoFileTemp() {
        return new File(headPhotoDir(), TEMP_NAME);
    }

    public static void deleteTempAndRaw() {
        getHeadPhotoFileTemp().delete();
        getHeadPhotoFileRaw().delete();
    }

    /** Rotation (0, 90, 180 or 270) recorded in the picture's EXIF data; 0 if none or unreadable. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap turned by degree; the same bitmap when degree is 0 or bitmap is null. */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as JPEG to the raw head photo file; does nothing for a null bitmap. */
    public static void saveCutBitmapForCache(Context context, Bitmap bitmap) {
        remember(context);
        if (bitmap == null) {
            return;
        }
        File file = getHeadPhotoFileRaw();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
