/*
 * Checks dangerous runtime permissions before a feature uses them. Each check method returns true
 * at once when every permission it needs is granted. Otherwise it returns false and shows a
 * confirm/cancel dialog whose text is the caller's tips plus a fixed suffix. The system request
 * starts only when the user taps confirm, and its result arrives in the activity's
 * onRequestPermissionsResult under the given request_code. A false return therefore means "not
 * granted yet", not "denied", and callers must retry the action from that result callback.
 */
package com.valvivo.ieepparent.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * GrantHelper
 * 功能：危险权限提醒辅助类
 */

public class GrantHelper {

    /**
     * For example, with tips "上传头像" the dialog reads "上传头像需要访问存储，前往设置？". Confirming requests
     * WRITE_EXTERNAL_STORAGE only.
     */
    public static boolean checkStorage(final int request_code, final Activity context, String tips) {
        boolean granted = true;
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            showMessageOKCancel(context, tips + "需要访问存储，前往设置？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request_code);
                }
            });
        }
        return granted;
    }

    /**
     * Same flow as checkStorage, but for CAMERA alone.
     */
    public static boolean checkCamera(final int request_code, final Activity context, String tips) {
        boolean granted = true;
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            showMessageOKCancel(context, tips + "需要访问相机，前往设置？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.CAMERA}, request_code);
                }
            });
        }
        return granted;
    }

    public static boolean checkCameraStorage(final int request_code, final Activity context, String tips) {
        boolean granted = true;

        int permissionCheckStorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckCamera = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);

        // If either permission is missing, both are requested together, including the one already
        // granted.
        if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED || permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            showMessageOKCancel(context, tips + "需要访问相机和存储，前往设置？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA}, request_code);
                }
            });
        }
        return granted;
    }

    public static boolean checkRecordVideo(final int request_code, final Activity context, String tips) {
        boolean granted = true;

        int permissionCheckStorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckCamera = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        int permissionCheckAudio = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);

        // If any of the three is missing, all three are requested in a single call with the one
        // request_code.
        if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED ||
                permissionCheckCamera != PackageManager.PERMISSION_GRANTED ||
                permissionCheckAudio != PackageManager.PERMISSION_GRANTED) {
            granted = false;

            showMessageOKCancel(context, tips + "需要访问相机、麦克风和存储，前往设置？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO}, request_code);
                }
            });
        }
        return granted;
    }

    /**
     * The cancel button has no listener, so cancelling only closes the dialog and the caller gets
     * no callback.
     */
    static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }
}
