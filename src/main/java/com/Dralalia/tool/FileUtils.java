package com.Dralalia.tool;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留。
	 * A null path, a missing directory or a plain file is left alone.
	 * @param dir 目录路径
	 */
	public static void clearFileWithPath(String dir) {
		if (dir == null)
			return;
		File file = new File(dir);
		if (!file.isDirectory())
			return;
		deleteChildren(file);
	}

	static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				deleteChildren(f);
			f.delete();
		}
	}
}
