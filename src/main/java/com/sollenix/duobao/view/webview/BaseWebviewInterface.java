/*
 * Holds a Context and exposes one script-callable method, getUserInfo, which returns null.
 */
package com.sollenix.duobao.view.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

/*
 * webview的JS接口
 */
public class BaseWebviewInterface
{
	Context context;
	public BaseWebviewInterface(Context context)
	{
		this.context=context;
	}
	@JavascriptInterface
	public String  getUserInfo()
	{
		return null;
	
	}
}
