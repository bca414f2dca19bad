/*
 * Shows images in ImageViews through the Universal Image Loader singleton. The loader is set up
 * with the default configuration on first use, and each image is cached both in memory and on
 * disk.
 */
package com.sollenix.duobao.model.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sollenix.duobao.R;

/**
 * 图片异步加载（http、assets:// 等地址），带内存与磁盘缓存
 */
public class DisplayImage {

	public static void displayImage(String uri, ImageView imageView) {
		// The load_image drawable is shown while loading and also when the address is empty or
		// loading fails.
		displayImage(uri, imageView, R.drawable.load_image, R.drawable.load_image);
	}

	/**
	 * @param nLoadingRes 加载中显示的图片，0为不显示
	 * @param nFailRes 地址为空或加载失败时显示的图片，0为不显示
	 */
	public static void displayImage(String uri, ImageView imageView, int nLoadingRes, int nFailRes) {
		ImageLoader loader = ImageLoader.getInstance();
		// Init runs only once for the whole process. The application context is passed so the
		// shared loader is tied to no single screen.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(nLoadingRes)
				.showImageForEmptyUri(nFailRes)
				.showImageOnFail(nFailRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		loader.displayImage(uri, imageView, options);
	}
}
