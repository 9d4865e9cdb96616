/*
 * Recursive file helpers for clearing and deleting folders, copying folder trees and single files,
 * and reading a file's size.
 */
package com.valvivo.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * 文件大小（字节），不存在为0
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * 清空文件夹，保留文件夹本身
	 */
	public static void clearSDFolder(File folder) {
		// null when folder is not a directory or cannot be read, in which case nothing is deleted.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				deleSDFolder(file);
			}
		}
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void deleSDFolder(File file) {
		// Children go first because File.delete fails on a non-empty folder; delete failures are
		// ignored.
		if (file.isDirectory()) {
			clearSDFolder(file);
		}
		file.delete();
	}

	/**
	 * 把src文件夹的内容复制到dst文件夹
	 */
	public static void copyFolder(String src, String dst) throws IOException {
		File from = new File(src);
		File to = new File(dst);
		// Existing target files are overwritten. A source that is missing or cannot be listed
		// throws IOException.
		if (!to.exists() && !to.mkdirs()) {
			throw new IOException("can't create " + dst);
		}
		File[] files = from.listFiles();
		if (files == null) {
			throw new IOException("can't read " + src);
		}
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				copyFolder(file.getPath(), target.getPath());
			} else {
				copyFile(file, target);
			}
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			// Opened inside the outer try, so the input stream is closed even when the output
			// cannot be created.
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
