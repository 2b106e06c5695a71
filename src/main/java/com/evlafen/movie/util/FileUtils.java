/*
 * Deletes a directory tree depth-first. listFiles gives null for a plain file, which ends the
 * recursion, and each directory is deleted after its children because it must be empty first.
 */
package com.evlafen.movie.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/**
	 * 删除文件夹及其中所有内容
	 */
	public static void delFolder(String folderPath) {
		delete(new File(folderPath));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
