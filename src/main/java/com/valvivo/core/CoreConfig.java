/*
 * Shared storage paths and the logging switch for the core library; the paths are built once, when
 * the class loads, under the external storage root.
 */
package com.valvivo.core;

import android.os.Environment;

/**
 * core库的公共配置
 */
public class CoreConfig {
	/**
	 * 是否输出日志
	 */
	public static boolean DEBUG = true;

	/**
	 * Ends with a slash so subfolder names can be appended directly.
	 */
	public static final String DIR_ROOT = Environment.getExternalStorageDirectory() + "/valvivo/";

	/**
	 * 录音文件目录
	 */
	public static final String AUDIO_RECORD = DIR_ROOT + "audio/";

	/**
	 * 压缩图片目录
	 */
	public static final String IMAGE_COMPRESS = DIR_ROOT + "compress/";
}
