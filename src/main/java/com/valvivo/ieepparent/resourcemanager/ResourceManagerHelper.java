/*
 * Installs and updates the bundled web resource package: handleResource reads the persisted state
 * from ResourceManager and either unpacks the first packaged zip, unpacks a previously downloaded
 * update zip, or reports that resources are ready. updateNewVersion runs separately: it asks the
 * server for the resource version and, on a mismatch, clears the web caches, asks for the package
 * URL, and downloads the zip into DIR_RESOURCEZIP. A finished download stores the new version and
 * sets the state to "downloaded, waiting to unzip", so it is the next handleResource call that
 * unpacks it. Both unzip paths share MyHandleResourceZipListener, which reads the resState
 * snapshot to choose which failure callback to fire.
 */
package com.valvivo.ieepparent.resourcemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.tencent.smtt.sdk.CacheManager;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnDownloadListener;
import com.valvivo.core.util.FileUtil;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.activity.BaseActivity;
import com.valvivo.ieepparent.resourcemanager.entity.ResourceInfoEntity;
import com.valvivo.ieepparent.resourcemanager.entity.VersionInfoEntity;

import java.io.File;

/**
 * ResourceManagerHelper
 * 功能：统一处理资源的拷贝、解压和更新
 */

public class ResourceManagerHelper {
    private static final String TAG = "ResourceManagerHelper";

    /**
     * Snapshot taken by handleResource and read later by MyHandleResourceZipListener, so an unzip
     * failure is reported as onUnZipFailed for a downloaded update and as onCopyFailed for the
     * first install.
     */
    private int resState;

    private Context context;
    private OnHandleResourceListener listener;

    public ResourceManagerHelper(Context context) {
        this.context = context;
    }

    public void setOnHandleResourceListener(OnHandleResourceListener listener) {
        this.listener = listener;
    }

    /**
     * A state that matches none of the three cases leaves the switch without any listener
     * callback. For example, after a completed download the state is STATE_LAST_DOWNLOAD, so this
     * call unpacks that zip.
     */
    public void handleResource() {
        resState = ResourceManager.getResState();
        UtilsLog.e(TAG, "check res state = " + resState);
        switch (resState) {
            case ResourceManager.STATE_INSTALL:
                handleFirstZipRes();
                break;
            case ResourceManager.STATE_LAST_DOWNLOAD:
                handleLastZipRes();
                break;
            case ResourceManager.STATE_LAST_DONE:
                UtilsLog.e(TAG, "handle last zip success");
                if (listener != null) {
                    listener.onResourceReady();
                }
                break;
        }
    }

    private void handleFirstZipRes() {
        UtilsLog.e(TAG, "handle first zip res");
        // Only a bare file name is passed here, while handleLastZipRes passes a full path under
        // DIR_RESOURCEZIP.
        ResourceManager.getInstance().handleResourceZip("mqkt.zip", new MyHandleResourceZipListener());
    }

    private void handleLastZipRes() {
        // The path is built the same way as in downloadResource, so it finds that file as long as
        // ResourceManager returns the version saved at download end. For example, a stored version
        // of 2f gives "MQKT2.0.zip", because float concatenation always prints a decimal part.
        String zipPath = ResourceManager.DIR_RESOURCEZIP + "MQKT" + ResourceManager.getCurrentVersion() + ".zip";
        UtilsLog.e(TAG, "handle last zip res,path = " + zipPath);
        ResourceManager.getInstance().handleResourceZip(zipPath, new MyHandleResourceZipListener());
    }

    /**
     * The version check compares the two floats with !=, so any difference starts an update,
     * including a server version lower than the local one. For example, server 1.5 against local
     * 2.0 still downloads package 1.5.
     */
    public void updateNewVersion() {
        ResourceManagerViewModel.getResVersionInfo(new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String msg, Object obj) {
                if (code == 0) {
                    VersionInfoEntity versionInfoEntity = (VersionInfoEntity) obj;
                    if (versionInfoEntity != null) {
                        UtilsLog.e(TAG, "VersionInfo read ok");
                        float newVer = versionInfoEntity.getResourcever();
                        float locVer = ResourceManager.getCurrentVersion();
                        // This branch casts context to BaseActivity, so the helper must be built
                        // with a BaseActivity. If that activity is already finishing, the update
                        // is dropped before any cache is cleared.
                        if (newVer != locVer) {
                            UtilsLog.e(TAG, "need update");
                            //基于网络资源变更，所以把老的网页LocalCache和缓存数据都删除
                            if (((BaseActivity)context).isFinishing()) {
                                //cur activity already finish
                                return;
                            }
                            // CacheManager can return null. In that case only a log line is
                            // written, and the H5 cache folder below is still cleared.
                            File cache = CacheManager.getCacheFileBaseDir();
                            if (cache != null) {
                                FileUtil.clearSDFolder(cache);
                                UtilsLog.e(TAG, "webview cache path:" + cache.getAbsolutePath());
                            } else {
                                UtilsLog.e(TAG, "webview cache path:null");
                            }

                            File fileH5 = new File(AppConfig.DIR_WEB_CACHE_H5);
                            if (fileH5.exists()) {
                                FileUtil.clearSDFolder(fileH5);
                            }

                            // newVer is passed along so that the saved version and the zip file
                            // name both use the server's value.
                            getResourceInfo(newVer);
                        } else {
                            UtilsLog.e(TAG, "don't need update");
                        }
                    } else {
                        Log.e(TAG, "VersionInfoEntity gson read fail");
                    }
                } else {
                    // Failures of the version request are only logged, and the listener gets no
                    // callback.
                    UtilsLog.e(TAG, "getVersionInfo fail,code = " + code);
                }
            }
        });
    }

    /**
     * This second request fetches the package URL. A null entity or an empty URL is only logged;
     * only a non-zero response code reaches the listener, as onDownloadFailed.
     */
    private void getResourceInfo(final float newVer) {
        ResourceManagerViewModel.getLastestResource(new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String msg, Object obj) {
                if (code == 0) {
                    ResourceInfoEntity resourceInfoEntity = (ResourceInfoEntity) obj;
                    if (resourceInfoEntity != null) {
                        String url = resourceInfoEntity.getUrl();
                        if (url != null && !"".equals(url)) {
                            downloadResource(url, newVer);
                        } else {
                            Log.e(TAG, "null download url");
                        }
                    } else {
                        Log.e(TAG, "ResourceInfoEntity gson read fail");
                    }
                } else {
                    Log.e(TAG, "getVersionInfo fail,code = " + code);
                    if (listener != null) {
                        listener.onDownloadFailed(msg, null);
                    }
                }
            }
        });
    }

    private void downloadResource(final String url, final float newVer) {
        UtilsLog.e(TAG, "download res url = " + url);
        // The file name joins the version as a float. For example, 3.1f gives DIR_RESOURCEZIP +
        // "MQKT3.1.zip", the same name handleLastZipRes rebuilds later.
        final String zipPath = ResourceManager.DIR_RESOURCEZIP + "MQKT" + newVer + ".zip";
        UtilsLog.e(TAG, "save path = " + zipPath);
        AppServer.getInstance(AppContext.getInstance()).downloadFile(url, zipPath, new OnDownloadListener() {
            @Override
            public void onDownloadStart(int code, String msg) {
                UtilsLog.e(TAG, msg);
            }

            @Override
            public void onDownloading(int code, String msg, int process) {
                UtilsLog.e(TAG, msg + " process = " + process);
            }

            @Override
            public void onDownloadEnd(int code, String msg, String filePath) {
                UtilsLog.e(TAG, msg + ",下载成功");
                // The version is stored first and the state second, both before the listener is
                // told. A listener that calls handleResource from onDownloadSuccess therefore sees
                // STATE_LAST_DOWNLOAD and unpacks MQKT<newVer>.zip.
                ResourceManager.setCurrentVersion(newVer);
                //下载成功后，变更状态为待解压
                ResourceManager.setResState(ResourceManager.STATE_LAST_DOWNLOAD);
                if (listener != null) {
                    listener.onDownloadSuccess(msg, null);
                }
            }

            @Override
            public void onDownloadError(int code, String msg) {
                Log.e(TAG, msg);
                if (listener != null) {
                    listener.onDownloadFailed(msg, null);
                }
            }
        });
    }

    /**
     * Shows a yes/no dialog. "Yes" restarts the update at getResourceInfo, skipping the version
     * check and the cache clearing; "No" just closes the dialog.
     */
    private void showRetryDialog(final float newVer) {
        new AlertDialog.Builder(context).setTitle("更新失败，是否重试？").setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getResourceInfo(newVer);
            }
        }).setNegativeButton("否", null).create().show();
    }

    class MyHandleResourceZipListener implements OnHandleResourceZipListener {

        @Override
        public void onReady(String msg, Object obj) {
            UtilsLog.e(TAG, msg);
            // The state is set to done before the cleanup, so later handleResource calls go
            // straight to onResourceReady.
            ResourceManager.setResState(ResourceManager.STATE_LAST_DONE);
            //删除备份目录
            FileUtil.deleSDFolder(new File(ResourceManager.DIR_RESOURCE_BACKUP));
            //删除更新目录
            FileUtil.clearSDFolder(new File(ResourceManager.DIR_RESOURCEZIP));
            if (listener != null) {
                listener.onResourceReady();
            }
        }

        @Override
        public void onUnZipFailed(String msg, Object obj) {
            UtilsLog.e(TAG, msg);
            // resState is read here rather than passed in, so handleResource must have run first.
            // Any state other than these two produces no callback.
            if (resState == ResourceManager.STATE_LAST_DOWNLOAD) {
                if (listener != null) {
                    listener.onUnZipFailed(msg, obj);
                }
            } else if (resState == ResourceManager.STATE_INSTALL) {
                if (listener != null) {
                    listener.onCopyFailed(msg, obj);
                }
            }
        }

        @Override
        public void onCopyFailed(String msg, Object obj) {
            UtilsLog.e(TAG, msg);
            if (listener != null) {
                listener.onCopyFailed(msg, obj);
            }
        }
    }
}
