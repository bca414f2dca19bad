/*
 * An empty subclass of the share library's WeChat callback activity.
 */
package com.sollenix.duobao.view.setting.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
