// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMImage), which no Maven registry
// serves. It only holds the bitmap to be shared.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap mBitmap;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
