/*
 * Starts the network side by calling bclImage.init; the context argument is not used.
 */
package com.Dralalia.core;

import android.content.Context;

import com.Dralalia.widget.bclImage;

public class NetModule {
	public void init(Context context) {
		bclImage.init();
	}
}
