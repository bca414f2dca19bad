/*
 * Helpers for pull-to-refresh lists: one sets the pull and release labels for both ends plus an
 * empty view, the other sizes a grid so every row shows.
 */
package com.sollenix.duobao.model.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sollenix.duobao.R;

public class ViewUtils {

	/** 设置下拉、上拉的提示文字和列表为空时显示的界面 */
	public static void setLoadingLable(Context context, PullToRefreshAdapterViewBase<?> pullToRefresh) {
		// Default empty view is ui_empty, with no click listener.
		setLoadingLable(context, pullToRefresh, R.layout.ui_empty, null);
	}

	public static void setLoadingLable(Context context, PullToRefreshAdapterViewBase<?> pullToRefresh, int nEmptyLayout, View.OnClickListener mEmptyListener) {
		// (true, false) gives the labels shown when pulling from the start; (false, true) those
		// for pulling at the end.
		ILoadingLayout mStart = pullToRefresh.getLoadingLayoutProxy(true, false);
		mStart.setPullLabel("下拉刷新");
		mStart.setReleaseLabel("松开立即刷新");
		mStart.setRefreshingLabel("正在刷新...");
		ILoadingLayout mEnd = pullToRefresh.getLoadingLayoutProxy(false, true);
		mEnd.setPullLabel("上拉加载更多");
		mEnd.setReleaseLabel("松开加载更多");
		mEnd.setRefreshingLabel("正在加载...");
		View mEmpty = LayoutInflater.from(context).inflate(nEmptyLayout, null);
		if (mEmptyListener != null) {
			mEmpty.setOnClickListener(mEmptyListener);
		}
		pullToRefresh.setEmptyView(mEmpty);
	}

	/** 按内容计算网格的高度，使其在ScrollView中完整显示 */
	public static void setListViewHeightBasedOnChildren(PullToRefreshGridView gridView, BaseAdapter adapter, int nColumns) {
		GridView mGrid = gridView.getRefreshableView();
		// Rows are rounded up: 7 items in 3 columns make 3 rows.
		int nRows = (adapter.getCount() + nColumns - 1) / nColumns;
		int nHeight = 0;
		for (int i = 0; i < nRows; i++) {
			// Each row's height is taken from its first item, measured with no size limit.
			View item = adapter.getView(i * nColumns, null, mGrid);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			nHeight += item.getMeasuredHeight();
		}
		// Spacing lies only between rows, so n rows add n-1 gaps; an empty adapter gives height 0.
		nHeight += mGrid.getVerticalSpacing() * Math.max(nRows - 1, 0);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Height goes on the pull-to-refresh wrapper, not on the inner grid.
		params.height = nHeight;
		gridView.setLayoutParams(params);
	}
}
