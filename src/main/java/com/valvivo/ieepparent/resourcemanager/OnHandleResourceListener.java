package com.valvivo.ieepparent.resourcemanager;

/**
 * 资源打包下载完成监听器
 */

public interface OnHandleResourceListener {

    /**
     * 下载成功
     */
    void onDownloadSuccess(String msg, Object data);

    /**
     * 下载失败
     */
    void onDownloadFailed(String msg, Object data);


    /**
     * 解压失败
     */
    void onUnZipFailed(String msg, Object data);


    /**
     * 复制失败
     */
    void onCopyFailed(String msg, Object data);


    /**
     * 资源准备完成
     */
    void onResourceReady();
}
