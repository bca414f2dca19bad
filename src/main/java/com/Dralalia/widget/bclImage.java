/*
 * Loads an ImageView's picture from a URL on the shared thread pool, checking the bitmap cache
 * first and storing network results there. The worker thread keeps the bitmap in bitmap_ and posts
 * this view to the static handler, and MyHandler then calls Handle to display it. init must run on
 * the UI thread before any load finishes.
 */
package com.Dralalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.Dralalia.core.bcl1;
import com.Dralalia.tool.PicUtil;

/**
 * 这个控件继承于ImageView。主要扩展了：用于限制同时加载最多线程的 线程异步加载 功能。
 */
public class bclImage extends ImageView implements Runnable
{
	/**
	 * Shared by every instance; MyHandler is created on the thread that calls init, and that
	 * thread applies the bitmaps.
	 */
	static Handler handler_;
	/**线程默认是的初始化，注意只能在ui线程上运行 */
	public static void init()
	{
		if(handler_==null)
			handler_ = new MyHandler();
	}
	/**
	 * 用于构造一个可以异步加载的ImageView控件
	 * @param cxt 上下文
	 * @param attrs 布局属性
	 */
	public bclImage(Context cxt, AttributeSet attrs)
	{
		super(cxt, attrs);
	}
	
	/**
	 * 用于构造一个可以异步加载的ImageView控件
	 * @param cxt 上下文
	 */
	public bclImage(Context cxt)
	{
		super(cxt);
	}
	
	String Url_;
	
	/**
	 * 设置图片的网络url地址
	 * @param Url 图片所在url地址
	 */
	public void setUrl(String Url)
	{
		Url_ = Url;
	}
	
	/**
	 * 指定图片的网络url地址，并且开始异步加载这个图片。
	 * @param Url 图片所在url地址
	 */
	public void loadUrl(String Url)
	{
		setUrl(Url);
		load();
	}
	
	/**
	 * 开始异步加载之地址指定的图片
	 */
	public void load()
	{
		// The queue check means a view that is still waiting is not queued a second time.
		if(!bcl1.getInstance().getThreadPool().workQueue.contains(this))
			bcl1.getInstance().getThreadPool().submit(this);
	}
	
	/** 清空等待加载的任务队列 */
	public static void clare()
	{
		// Only tasks still waiting in the queue are dropped; loads that are already running still
		// post their result.
		bcl1.getInstance().getThreadPool().workQueue.clear();
	}
	
	@Override
	public void run()
	{
		// A cache hit skips the network entirely.
		bitmap_ = bcl1.getFileModule().getBitmapCache().getBitmap(Url_);
		if(bitmap_ == null)//缓存中没有
		{
			bitmap_ = PicUtil.getbitmap(Url_);//从网络中获取图片
			if(bitmap_!=null)//网络中获取到图片
			{
				bcl1.getFileModule().getBitmapCache().putBitmap(Url_,bitmap_);
			}
		}
		// The message is sent even when both cache and network fail, so Handle then sets a null
		// bitmap and the view ends up empty.
		Message msg = new Message();  
        msg.obj = this;
        handler_.sendMessage(msg);
	}
	
	public void Handle()
	{
		setImageBitmap(bitmap_);
	}
	
	Bitmap bitmap_;
}
