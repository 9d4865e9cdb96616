package com.valvivo.ieepparent.resourcemanager;

/**
 * zip包处理监听器
 */

public interface OnHandleResourceZipListener {

    /**
     * 资源准备完成
     */
    void onReady(String msg, Object data);


    /**
     * 解压失败
     */
    void onUnZipFailed(String msg, Object data);


    /**
     * 复制失败
     */
    void onCopyFailed(String msg, Object data);

}
