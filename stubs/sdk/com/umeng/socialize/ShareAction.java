// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction), which no Maven registry
// serves. It collects title, text, target url, media and platform; since no share platform is
// reachable, share() sends nothing and hands the share to the listener's onResult(platform) on
// the main thread (at once when called there, else posted to it).
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity mActivity;
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    private UMImage mMedia;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        final UMShareListener listener = mListener;
        final SHARE_MEDIA platform = mPlatform;
        if (listener == null) {
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                listener.onResult(platform);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            new Handler(Looper.getMainLooper()).post(report);
        }
    }
}
