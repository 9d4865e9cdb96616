/*
 * Image file helpers. One downloads an image URL to a file after checking that the bytes decode as
 * an image. The other shrinks a local image by a power-of-two sample factor and saves it as JPEG
 * under CoreConfig.IMAGE_COMPRESS.
 */
package com.valvivo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvivo.core.CoreConfig;
import com.valvivo.core.log.UtilsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	/**
	 * 压缩后的最长边
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 下载网络图片保存到file，下载失败或不是图片时抛出IOException
	 */
	public static void getNetBitmap(Context context, String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		// Non-200 replies fail before anything is written to file.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads the header without allocating pixels. outWidth stays
		// non-positive for data that is not an image, so such a body never creates the file.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0) {
			throw new IOException("not an image: " + url);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 把图片缩到最长边不超过1280，以jpg存到CoreConfig.IMAGE_COMPRESS，返回新路径；无法解码时返回原路径
	 */
	public static String getCompressImagePath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			UtilsLog.e(TAG, "can't decode " + path);
			return path;
		}
		int sample = 1;
		// Doubles the sample until the longer side fits. For example, with 4000x3000, 4000 and
		// 2000 exceed 1280 but 1000 does not, so sample 4 decodes about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off and real pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(CoreConfig.IMAGE_COMPRESS);
		dir.mkdirs();
		// The name is the MD5 of the source path, so compressing the same path again overwrites
		// the same output file.
		File out = new File(dir, "image_" + AppUtil.Md5(path) + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				// Always writes JPEG at quality 80, whatever the source format, so PNG or GIF
				// transparency is not kept.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} finally {
				fos.close();
			}
			return out.getAbsolutePath();
		} catch (IOException e) {
			UtilsLog.e(TAG, "compress fail " + e.getMessage());
			return path;
		} finally {
			// Recycled on every path, after the file is written or the write fails.
			bitmap.recycle();
		}
	}
}
