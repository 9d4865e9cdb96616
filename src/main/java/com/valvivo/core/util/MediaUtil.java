/*
 * Asks the media scanner to index one file; with no MIME type given, the scanner infers the type
 * from the extension.
 */
package com.valvivo.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaUtil {

	/**
	 * 通知媒体库扫描文件，使其出现在相册中
	 */
	public static void checkMedia(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}
}
