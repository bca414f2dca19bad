/*
 * Hands each message's bclImage to its Handle method, so the bitmap is applied on this handler's
 * thread.
 */
package com.Dralalia.widget;

import android.os.Handler;
import android.os.Message;

class MyHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		bclImage image = (bclImage)msg.obj;
		image.Handle();
	}
}
