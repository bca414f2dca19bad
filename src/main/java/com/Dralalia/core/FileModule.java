/*
 * Creates the app's folder tree on external storage (root, temp, cache and log) and hands out
 * paths inside it. The bcl1 instance calls init once, and the getters only return paths after init
 * has completed. The temp folder is emptied on every init, so files from getTempFile do not
 * outlive a restart. The bitmap cache is created before the storage check, so it is available even
 * when storage is missing.
 */
package com.Dralalia.core;

import android.os.Environment;
import android.widget.Toast;

import com.Dralalia.tool.FileUtils;

import java.io.File;
import java.util.UUID;

public class FileModule {
	
	String StoragePath_;
	String TempPath_;
	String FileCache_;
	String LogCache_;
	BitmapCache map_cache_;
	
	
	public BitmapCache getBitmapCache() {
		return map_cache_;
	}
	
	public void init(bcl1 app) {
		// 初始化map_cache_
		map_cache_ = new BitmapCache();
		
		String status = Environment.getExternalStorageState();
		// When external storage is not mounted, a toast is shown and init returns early, so the
		// temp, cache and log getters return null.
		if (!status.equals(android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(app.getContext(), "外部存贮不能使用", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 初始化Storage_path
		String StoragePath_ = app.getStoragePath();
		File StoragePath = new File(StoragePath_);
		if (!StoragePath.exists()) {
			StoragePath.mkdirs();
		}
		
		// 初始化Temp文件夹
		TempPath_ = StoragePath_ + "temp";
		File temp = new File(TempPath_);
		if (!temp.exists())
			temp.mkdirs();
		
		// 初始化Cache
		FileCache_ = StoragePath_ + "cache/";
		File CachePath = new File(FileCache_);
		if (!CachePath.exists())
			CachePath.mkdirs();
		
		// 初始化Log
		LogCache_ = StoragePath_ + "log";
		File Logdir = new File(LogCache_);
		if (!Logdir.exists())
			Logdir.mkdirs();
		
		// 清空临时目录中的所有数据，以前的数据将没有意义
		FileUtils.clearFileWithPath(TempPath_);
	
	}
	
	public String getTempPath() {
		return TempPath_;
	}
	
	public String getTempFile()
	{
		// A random UUID file name keeps separate calls from choosing the same temp file.
		UUID uuid = UUID.randomUUID();
		return TempPath_ + "/" + uuid.toString();
	}
	
	public String getCachePath() {
		return FileCache_;
	}
	
	public String getLogPath() {
		return LogCache_;
	}
	
	public void clearCache() {
		// 清空所有Cache
		FileUtils.clearFileWithPath(FileCache_);

	}
	
	public int getCacheSize() {
		// 获取Cache大小
		File tempFile = new File(TempPath_);
		return 0;
	}

}
