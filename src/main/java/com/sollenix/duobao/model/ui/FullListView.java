/*
 * ListView that measures itself tall enough for all its rows, for use inside a scrolling parent.
 */
package com.sollenix.duobao.model.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的列表：按全部行的高度显示，不自己滚动
 */
public class FullListView extends ListView {

	public FullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a measure spec keeps its mode in the top two
		// bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
