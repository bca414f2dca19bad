package com.sollenix.duobao.controller.interfaces;

import android.os.Handler;
import android.os.Message;

/**
 * Counts a list's page requests and hands on only the reply to the latest one, so a page still
 * pending at a pull-down, a reload or a tab change is neither taken for page 1 nor appended to the
 * new list.
 */
public class LatestRequest {
	int nLastRequest = 0;

	/**
	 * The handler to post the next request with. It passes the reply on to mHandler only while no
	 * later request has been made.
	 */
	public Handler next(final Handler mHandler) {
		final int nRequest = ++nLastRequest;
		return new Handler() {
			public void handleMessage(Message msg) {
				if (nRequest == nLastRequest) {
					mHandler.handleMessage(msg);
				}
			}
		};
	}
}
