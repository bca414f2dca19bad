package com.sollenix.duobao.model.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * "Send code" button. start() disables it and counts the seconds down in its text; at the end,
 * or on stop(), it shows its own text again and can be pressed.
 */
public class TimeButton extends Button {

	/** Length of the countdown, in seconds. */
	private static final int nTotalSeconds = 60;

	private CharSequence sText;
	private int nSecondsLeft;
	private boolean bRunning = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			nSecondsLeft--;
			if (nSecondsLeft <= 0) {
				stop();
			} else {
				showSeconds();
				postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts the countdown; the button stays disabled until it ends. */
	public void start() {
		if (bRunning) {
			removeCallbacks(mTick);
		} else {
			sText = getText();
		}
		bRunning = true;
		nSecondsLeft = nTotalSeconds;
		setEnabled(false);
		showSeconds();
		postDelayed(mTick, 1000);
	}

	/** Ends the countdown at once and gives the button back; does nothing when not counting. */
	public void stop() {
		removeCallbacks(mTick);
		if (!bRunning) {
			return;
		}
		bRunning = false;
		setText(sText);
		setEnabled(true);
	}

	private void showSeconds() {
		setText(nSecondsLeft + "秒后重新获取");
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
