package com.Dralalia.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕的亮/灭
 */
public class ScreenObserver {
	public interface ScreenStateListener {
		void onScreenOn();
		void onScreenOff();
	}

	Context context_;
	ScreenStateListener listener_;
	BroadcastReceiver receiver_;

	public ScreenObserver(Context context) {
		context_ = context;
	}

	/**
	 * Registers for screen-on and screen-off broadcasts; the listener is called on each change.
	 * A second call only replaces the listener.
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		listener_ = listener;
		if (receiver_ != null)
			return;
		receiver_ = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ScreenStateListener l = listener_;
				if (l == null)
					return;
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					l.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					l.onScreenOff();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context_.registerReceiver(receiver_, filter);
	}

	/**
	 * Unregisters the receiver; calling it again, or before requestScreenStateUpdate, does nothing.
	 */
	public void stopScreenStateUpdate() {
		if (receiver_ != null) {
			context_.unregisterReceiver(receiver_);
			receiver_ = null;
		}
		listener_ = null;
	}
}
