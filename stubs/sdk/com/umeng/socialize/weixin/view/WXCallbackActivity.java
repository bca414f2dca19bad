// Stand-in for the Umeng share SDK's WeChat callback screen
// (com.umeng.socialize.weixin.view.WXCallbackActivity), which no Maven registry serves.
// WeChat never calls back into the stand-in, so it is a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
