/*
 * Central constants: the gateway address, the web host, the HTTPDNS switch and account id, the
 * external-storage directories and the image-storage settings. The directory paths are built once,
 * when the class loads, from the external storage directory.
 */
package com.valvivo.ieepparent.common;

import android.os.Environment;

/**
 * 应用配置
 */
public class AppConfig {
	/**
	 * 网关地址
	 */
	public static final String MAIN_GATEWAY = "http://gateway.example/";

	/**
	 * 本应用网页的域名：扫码打开的链接只有在此域名下才附加用户信息
	 */
	public static final String WEB_HOST = "web.example";

	/**
	 * 是否用HTTPDNS解析网关域名
	 */
	public static boolean openHttpDns = true;

	/**
	 * Passed to HttpDns.getService in AppContext.onCreate.
	 */
	public static final String HTTPDNS_ACCOUNT_ID = "YOUR_HTTPDNS_ACCOUNT_ID";

	/**
	 * All later paths extend DIR_ROOT, so changing it moves every folder. Each folder path ends
	 * with a slash, so a file name can be appended directly, as VideoDownload does.
	 */
	public static final String DIR_ROOT = Environment.getExternalStorageDirectory() + "/ieepparent/";
	public static final String DIR_IMAGE = DIR_ROOT + "image/";
	public static final String DIR_WEB_CACHE_H5 = DIR_ROOT + "webcache/";
	public static final String DIR_VIDEO = DIR_ROOT + "video/";
	public static final String APK_SAVE_PATH = DIR_ROOT + "apk/ieepparent.apk";

	/**
	 * 又拍云：空间名、表单密钥、访问域名、签名有效期（秒）
	 */
	public static final String UPYUN_BUCKET = "ieep-img";
	public static final String UPYUN_API_KEY = "YOUR_UPYUN_FORM_API_KEY";
	public static final String UPYUN_URL = "http://ieep-img.example";
	public static final long UPYUN_EXPIRATION = 600;
}
