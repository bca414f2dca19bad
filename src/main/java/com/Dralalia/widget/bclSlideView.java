/*
 * Slideshow view: Create builds one page per image, either loaded from a URL through bclImage or
 * decoded from a resource, and puts them in a ViewPager. A row of indicator dots is laid over the
 * bottom of the pager. Page changes move the highlighted dot and are forwarded to the Listener.
 * setonPageChanged must be called before Create, because page click handlers are attached only
 * while Create runs.
 */
package com.Dralalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Dralalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播组件
 */
public class bclSlideView extends FrameLayout
{

	public bclSlideView(Context context, AttributeSet attrs)//不要修改这里
	{
		super(context, attrs);
		context_ = context;
	}

	/**
	 * Drawable ids for the current page's dot and for the other dots.
	 */
	int select_img_;
	int not_select_img_;
	/**
	 * Gap in pixels between the dot row and the bottom edge, converted from dp in Create.
	 */
	int margin_;

	public List<View> getList()
	{
		return views;
	}

	private List<View> views;
	ViewPager pager_;
	Context context_;

	public ViewPager getViewPager()
	{
		if (pager_ == null)
			pager_ = new ViewPager(context_);
		return pager_;
	}

	public void setonPageChanged(Listener listener)
	{
		mListener = listener;
	}

	/**
	 * One entry per page; setImage indexes this array, so it must exist before any page change
	 * arrives.
	 */
	private bclImage[] tipsBoxs = null;

	public void Create(String[] pics, int margin)
	{
		// -1 for both dots selects the built-in dou1 and dou2 drawables.
		Create(pics, margin, -1, -1);
	}

	public void Create(int[] pics, int margin)
	{
		Create(pics, margin, -1, -1);
	}

	public void Create(String[] pics, int margin, int not_select_img, int select_img)
	{
		if(pics == null)
			return;
		select_img_ = select_img;
		not_select_img_ = not_select_img;
		// -1 is the marker for the default drawable, so no caller can pass -1 as a real resource
		// id.
		if (select_img_ == -1)
			select_img_ = R.drawable.dou2;
		if (not_select_img_ == -1)
			not_select_img_ = R.drawable.dou1;
		margin_ = dip2px(context_, margin);
		// Order matters: init_pager removes all children before adding the pager, so the dot layer
		// must be added afterwards to stay on top.
		init_view(context_, pics);
		init_pager(context_);
		init_tipsBox(context_, pics.length);
		pager_.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int arg0)
			{
				// Highlights the dot for the new page before the caller is told.
				setImage(arg0);
				if (mListener != null)
					mListener.onPageSelected(arg0);
			}
		});
	}
	
	public void Create(int[] pics, int margin, int not_select_img, int select_img)
	{
		if(pics == null)
			return;
		// Stored first because init_view(Context, int) reads pics_ by index.
		pics_ = pics;
		select_img_ = select_img;
		not_select_img_ = not_select_img;
		if (select_img_ == -1)
			select_img_ = R.drawable.dou2;
		if (not_select_img_ == -1)
			not_select_img_ = R.drawable.dou1;
		margin_ = dip2px(context_, margin);
		// Here, resources are decoded synchronously on the calling thread rather than queued.
		init_view(context_, pics.length);
		init_pager(context_);
		init_tipsBox(context_, pics.length);
		pager_.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int arg0)
			{
				setImage(arg0);
				if (mListener != null)
					mListener.onPageSelected(arg0);
			}
		});
	}

	private int[] pics_;

	/**
	 * Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which is
	 * truncated to 15.
	 */
	int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((dpValue * scale) + 0.5f);
	}

	void init_tipsBox(Context context, int count)
	{
		RelativeLayout relative_layout = new RelativeLayout(context);
		LinearLayout tipsBox_Layout = new LinearLayout(context);
		// The relative layout fills the whole view so the dot row can be aligned to its bottom
		// center.
		addView(relative_layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// tipsBox
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = margin_;
		relative_layout.addView(tipsBox_Layout, layoutParams);

		tipsBoxs = new bclImage[count];
		// Each dot gets 5 dp on both sides, so adjacent dots sit 10 dp apart.
		int margin_tips = dip2px(context, 5);
		for (int i = 0; i < tipsBoxs.length; i++)
		{
			bclImage img = new bclImage(context);// 小圆点图片
			tipsBoxs[i] = img;
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			params1.leftMargin = margin_tips;
			params1.rightMargin = margin_tips;
			tipsBox_Layout.addView(img, params1);
		}
		// The first page starts selected because the pager opens at position 0.
		setImage(0);
	}

	void setImage(int index)
	{
		for (int i = 0; i < tipsBoxs.length; i++)
		{
			ImageView img = tipsBoxs[i];
			// An index outside the array leaves every dot unselected.
			if (i == index)
			{
				img.setBackgroundResource(select_img_);
			}
			else
			{
				img.setBackgroundResource(not_select_img_);
			}
		}
	}

	void init_view(Context context, String[] pics)
	{
		LinearLayout.LayoutParams linear_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		views = new ArrayList<View>();
		for (int i = 0; i < pics.length; i++)
		{
			final int index = i;
			bclImage iv = new bclImage(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(linear_Params);
			iv.loadUrl(pics[i]);
			// mListener is read now, so a listener set after Create gives these pages no click
			// handling.
			if (mListener != null)
			{
				iv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mListener.onPageClick(index);
					}
				});
			}
			views.add(iv);
		}

	}
	
	void init_view(Context context, int count)
	{
		LinearLayout.LayoutParams linear_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		views = new ArrayList<View>();
		for (int i = 0; i < count; i++)
		{
			final int index = i;
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(linear_Params);
			// Images are downsampled by decodeImage; on failure it returns null and the page stays
			// blank.
			Bitmap bitmap=decodeImage(context,pics_[i]);
			iv.setImageBitmap(bitmap);
			if (mListener != null)
			{
				iv.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						mListener.onPageClick(index);
					}
				});
			}
			views.add(iv);
		}

	}
	
	public Bitmap decodeImage(Context mContext, int resourceId)
	{
		Bitmap bitmap = null;
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// The first pass only reads the dimensions, without allocating pixels.
			BitmapFactory.decodeResource(mContext.getResources(), resourceId, o);
			int scale = 1;
			// The scale doubles while both halved sides stay at least 150 px, e.g. 1200x800 gives
			// scale 2, then 4, then stops because 800/4/2 = 100 < 150, so it decodes at 300x200.
			while ((o.outWidth / scale / 2 >= 150) && (o.outHeight / scale / 2 >= 150))
			{
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId, o2);
		}
		catch (Throwable e)
		{
			// Catching Throwable also covers out-of-memory errors, and the method then returns
			// null.
			e.printStackTrace();
		}
		return bitmap;
	}
	
	void init_pager(Context context)
	{
		LinearLayout.LayoutParams linear_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Creates pager_ on first use; later calls to Create reuse the same pager with a new
		// adapter.
		getViewPager();
		SlideViewAdapter vpAdapter = new SlideViewAdapter(views);
		pager_.setAdapter(vpAdapter);
		// Clears earlier pager and dot layers, so calling Create again replaces the slideshow
		// rather than stacking a second one.
		removeAllViews();
		addView(pager_, linear_Params);
		vpAdapter.notifyDataSetChanged();
	}

	public interface Listener
	{
		void onPageClick(int index);

		void onPageSelected(int index);
	}

	private Listener mListener = null;
	int cur_page_ = 0;

	/**
	 * Serves the prepared page views directly, with no recycling; every page is kept in memory.
	 */
	class SlideViewAdapter extends PagerAdapter
	{

		private List<View> list = null;

		public SlideViewAdapter(List<View> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			 return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// 根据position加载图片

			// 注意图片要加到容器里
			container.addView(list.get(position));
			// The view itself serves as the page key, which is what isViewFromObject compares by
			// identity.
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// 从容器中移除对应页面
			container.removeView(list.get(position));

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
	}
}
