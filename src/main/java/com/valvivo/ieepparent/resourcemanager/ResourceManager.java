/*
 * Unpacks a resource zip, either the bundled asset "mqkt.zip" or a file on disk, into a backup
 * directory. It then copies that directory over the live resource directory and reports the
 * outcome through OnHandleResourceZipListener. getInstance returns a lazily created singleton and
 * makes sure the resource, backup and zip directories exist. The resource version and install
 * state are kept as preferences under "resver" and "res_state". Extraction rejects any entry whose
 * path would land outside the target directory.
 */
package com.valvivo.ieepparent.resourcemanager;

import android.util.Log;

import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.util.FileUtil;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 资源下载管理器
 */

public class ResourceManager {
    private static final String TAG = "ResourceManager";

    public static final int STATE_INSTALL = 0;      //第一次安装
    public static final int STATE_LAST_DOWNLOAD = 1;//上次下载过程中中断
    public static final int STATE_LAST_DONE = 2;    //上次更新完成

    public static final String DIR_RESOURCE = AppConfig.DIR_ROOT + "resource/";     //资源目录
    public static final String DIR_RESOURCEZIP = AppConfig.DIR_ROOT + "resource/zip/";     //资源zip目录
    public static final String DIR_RESOURCE_BACKUP = AppConfig.DIR_ROOT + "resource/backup/";       //资源备份目录
    public static final String DIR_RESOURCE_INDEX = AppConfig.DIR_ROOT + "resource/index.html";     //资源首页

    private static ResourceManager instance;

    private ResourceManager() {

    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }

        // Directory creation runs on every call, not only the first, so directories removed at
        // runtime are recreated the next time the manager is fetched; mkdirs results are not
        // checked.
        File file = new File(DIR_RESOURCE);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(DIR_RESOURCE_BACKUP);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(DIR_RESOURCEZIP);
        if (!file.exists()) {
            file.mkdirs();
        }

        return instance;
    }

    public static float getCurrentVersion() {
        // Returns 0 when no version has been stored yet.
        return SharedPreferencesHelper.getInstance(AppContext.getInstance()).getFloat("resver", 0);
    }

    public static void setCurrentVersion(float currentVersion) {
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setFloat("resver", currentVersion);
    }


    public static int getResState() {
        // An unset state reads as STATE_INSTALL.
        return SharedPreferencesHelper.getInstance(AppContext.getInstance()).getInt("res_state", STATE_INSTALL);
    }

    public static void setResState(int state) {
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("res_state", state);
    }


    /**
     * 处理存在本地的zip包
     */
    public void handleResourceZip(final String path, final OnHandleResourceZipListener listener) {

        // Every listener method is called from this new thread, not the caller's, so UI work must
        // be switched to the main thread by the listener; a null listener is allowed.
        new Thread() {
            @Override
            public void run() {
                try {

                    //解压到backup资源
                    if("mqkt.zip".equals(path)) {
                        // The name "mqkt.zip" is read as an asset name and any other value as a
                        // file path; both overwrite existing files in the backup directory.
                        unZipFromAsset(path, DIR_RESOURCE_BACKUP, true);
                    }else {
                        File file = new File(path);
                        if (!file.exists()) {
                            Log.e(TAG, "handleResourceZip check fail");
                            if (listener != null) {
                                listener.onUnZipFailed("zip文件不存在", null);
                            }
                            // Returns before copying, so the live resource directory is left
                            // untouched when the zip file is missing.
                            return;
                        } else {
                            UtilsLog.e(TAG, "handleResourceZip check ok");
                            unZipFromLocal(path, DIR_RESOURCE_BACKUP, true);
                        }
                    }

                    //备份到资源
                    try {
                        FileUtil.copyFolder(DIR_RESOURCE_BACKUP, DIR_RESOURCE);
                        if (listener != null) {
                            listener.onReady("资源准备ok", DIR_RESOURCE);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "handleResourceZip copy fail," + e.getMessage());
                        if (listener != null) {
                            listener.onCopyFailed("资源备份失败，请清理空间后再尝试", null);
                        }
                    }

                } catch (IOException e) {
                    Log.e(TAG, "handleResourceZip unzip fail," + e.getMessage());
                    if (listener != null) {
                        listener.onUnZipFailed("解压失败,请清理空间后再尝试", null);
                    }
                }
            }
        }.start();
    }


    public void unZipFromAsset(String assetPath, String outputDirectory, boolean isReWrite) throws IOException {
        InputStream instream = AppContext.getInstance().getAssets().open(assetPath);
        unZipFromInstream(outputDirectory, isReWrite, instream);
    }


    public void unZipFromLocal(String fileName, String outputDirectory, boolean isReWrite) throws IOException {
        File file = new File(fileName);
        // Returns without error and without any listener call; handleResourceZip checks existence
        // itself beforehand.
        if (!file.exists()) {
            Log.e(TAG, "unZipFromLocal file don't exist");
            return;
        }

        InputStream instream = new FileInputStream(file);
        unZipFromInstream(outputDirectory, isReWrite, instream);
    }


    /**
     * Entries are streamed one by one into outputDirectory. With isReWrite false, existing files
     * are skipped and getNextEntry moves past their unread data. An IOException stops extraction
     * partway, leaving entries already written on disk.
     */
    private void unZipFromInstream(String outputDirectory, boolean isReWrite, InputStream instream) throws IOException {
        ZipInputStream inZip = new ZipInputStream(instream);
        try {
            ZipEntry zipEntry;
            String szName;
            zipEntry = inZip.getNextEntry();
            // One 1 MiB buffer is allocated once and reused for every file entry.
            int BUFFER = 1024 * 1024;
            byte[] buffer = new byte[BUFFER];
            // The trailing separator makes the prefix test exact: for output directory /data/res,
            // an entry resolving to /data/res2/a.txt would match a bare "/data/res" prefix but
            // fails "/data/res/".
            String outputPath = new File(outputDirectory).getCanonicalPath() + File.separator;
            while (zipEntry != null) {
                //获取部件的文件名
                szName = zipEntry.getName();
                //部件必须解压在输出目录之内
                if (!new File(outputDirectory + File.separator + szName).getCanonicalPath().startsWith(outputPath)) {
                    // An entry such as "../x.txt" canonicalises outside the output directory, so
                    // the whole extraction is aborted instead of writing it.
                    throw new IOException("zip entry outside the output directory: " + szName);
                }
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    File folder = new File(outputDirectory + File.separator + szName);
                    if (isReWrite || !folder.exists()) {
                        // mkdir creates a single level and its result is not checked; file entries
                        // below create any missing parents themselves with mkdirs.
                        folder.mkdir();
                        UtilsLog.e(TAG, "create dir " + szName);
                    }
                } else {
                    File file = new File(outputDirectory + File.separator + szName);
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    if (isReWrite || !file.exists()) {
                        file.createNewFile();
                        // 获取文件的输出流
                        FileOutputStream out = new FileOutputStream(file);
                        // The loop reads only the current entry, since read returns -1 at its end;
                        // the finally closes the output file even if a read or write fails.
                        try {
                            int len;
                            // 读取（字节）字节到缓冲区
                            while ((len = inZip.read(buffer)) > 0) {
                                // 从缓冲区（0）位置写入（字节）字节
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                        UtilsLog.e(TAG, "create file " + szName);
                    }
                }
                // Moving to the next entry also closes the current one, so the next read starts at
                // the new entry's data.
                zipEntry = inZip.getNextEntry();
            }
        } finally {
            // Closing the ZipInputStream also closes the underlying asset or file stream, so
            // callers do not close it themselves.
            inZip.close();
        }
    }


}
