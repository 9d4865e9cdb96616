/*
 * Downloads a post's video into DIR_VIDEO and reports the result with a toast. A single shared
 * instance uses the volatile downloading flag to track whether a download is running. downloadUrl
 * sets the flag, and the end or error callback clears it. downloadUrl does not check the flag
 * itself, so callers test isDownloading first.
 */
package com.valvivo.ieepparent.business_modules.myclass.entity;

import android.content.Context;
import android.widget.Toast;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.OnDownloadListener;
import com.valvivo.core.util.AppUtil;
import com.valvivo.core.util.MediaUtil;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.AsyncRefreshUIHelper;

/**
 * 班级动态的视频下载，同一时间只下载一个
 */
public class VideoDownload {
    private static final String TAG = "VideoDownload";
    public static final VideoDownload instance = new VideoDownload();

    /**
     * Marked volatile so that a value set from the download callbacks is seen by readers on other
     * threads.
     */
    private volatile boolean downloading;

    public boolean isDownloading() {
        return downloading;
    }

    public void downloadUrl(String url) {
        downloading = true;
        // The file name is derived from the URL through AppUtil.Md5, so one URL always maps to one
        // path under DIR_VIDEO.
        final String path = AppConfig.DIR_VIDEO + AppUtil.Md5(url) + ".mp4";
        AppServer.getInstance(AppContext.getInstance()).downloadFile(url, path, new OnDownloadListener() {
            @Override
            public void onDownloadStart(int code, String message) {
                UtilsLog.e(TAG, message);
            }

            @Override
            public void onDownloading(int code, String message, int process) {
                UtilsLog.e(TAG, message + " process = " + process);
            }

            @Override
            public void onDownloadEnd(int code, String message, String filePath) {
                // The flag is cleared first, so a new download can start even if the steps below
                // fail.
                downloading = false;
                MediaUtil.checkMedia(AppContext.getInstance(), filePath);
                toast("视频已保存到" + filePath);
            }

            @Override
            public void onDownloadError(int code, String message) {
                downloading = false;
                toast(message);
            }
        });
    }

    /**
     * Posted through AsyncRefreshUIHelper so the toast shows on the main thread. With the
     * Application context, the finishing-Activity check there never applies.
     */
    private static void toast(final String msg) {
        AsyncRefreshUIHelper.asyncRefresh(AppContext.getInstance(), new AsyncRefreshUIHelper.OnRefreshUIListener() {
            @Override
            public void onRefresh(Context context) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
