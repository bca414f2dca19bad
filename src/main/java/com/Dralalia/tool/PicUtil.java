/*
 * Downloads one image over HTTP and decodes it to a Bitmap, turning every failure into null.
 */
package com.Dralalia.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class PicUtil {
	/**
	 * Used for both the connect and the read timeout, so a stalled server fails after 15 s.
	 */
	static final int TIMEOUT_MS = 15000;

	/**
	 * 同步下载并解码网络图片，不能在ui线程上调用。
	 * @param url http或https地址
	 * @return 图片，失败时返回 null
	 */
	public static Bitmap getbitmap(String url) {
		if (url == null || url.length() == 0)
			return null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			in = conn.getInputStream();
			// decodeStream returns null when the body is not an image.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
