package com.sollenix.duobao.model.ui;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller put into ViewPager by reflection (MainActivity.setViewPagerScrollSpeed): every page
 * change takes the same time, however many pages it crosses.
 */
public class FixedSpeedScroller extends Scroller {

	/** Duration of every scroll, in ms. */
	private static final int nDuration = 300;

	public FixedSpeedScroller(Context context) {
		super(context, new DecelerateInterpolator());
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, nDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, nDuration);
	}
}
