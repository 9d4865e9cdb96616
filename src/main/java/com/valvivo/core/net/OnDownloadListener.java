/*
 * Progress callbacks that AppServer.downloadFile fires from its pool thread; process is a whole
 * percent and path is absolute.
 */
package com.valvivo.core.net;

public interface OnDownloadListener {

	void onDownloadStart(int code, String message);

	void onDownloading(int code, String message, int process);

	void onDownloadEnd(int code, String message, String path);

	void onDownloadError(int code, String message);
}
