// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMImage), which no Maven registry
// serves. The picture of a share; nothing is sent, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
