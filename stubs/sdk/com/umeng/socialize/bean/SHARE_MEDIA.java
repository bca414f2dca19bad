// Stand-in for the Umeng share SDK (com.umeng.socialize.bean.SHARE_MEDIA), which no Maven
// registry serves. Only the platforms the app lists; none of them is reachable from the stand-in.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SMS,
    WEIXIN_CIRCLE,
    WEIXIN,
    EMAIL,
    QQ,
    QZONE
}
