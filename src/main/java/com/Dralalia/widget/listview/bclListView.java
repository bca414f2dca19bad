package com.Dralalia.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * bclDataAdapter 使用的列表。
 * It has no pull-to-refresh header or load-more footer, so a refresh or load-more is shown by
 * nothing and stopping one leaves the list as it is.
 */
public class bclListView extends ListView
{
	public bclListView(Context context)
	{
		super(context);
	}

	public bclListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public bclListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/** 停止刷新 */
	public void stopRefresh()
	{
	}

	/** 停止加载更多 */
	public void stopLoadMore()
	{
	}
}
