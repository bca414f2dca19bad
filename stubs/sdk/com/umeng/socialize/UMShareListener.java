// Stand-in for the Umeng share SDK (com.umeng.socialize.UMShareListener), which no Maven registry
// serves. ShareAction (a stand-in) calls onResult when it has taken a share.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable throwable);

    void onCancel(SHARE_MEDIA platform);
}
