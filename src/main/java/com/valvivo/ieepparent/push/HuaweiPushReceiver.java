/*
 * Handles Huawei push token callbacks: each new token is logged, written to shared preferences
 * under "clientid" (the same key the Xiaomi receiver writes), and then
 * MainActivity.onUpdateClientId is called.
 */
package com.valvivo.ieepparent.push;

import android.content.Context;

import com.huawei.hms.support.api.push.PushReceiver;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;

/**
 * 华为推送接收：新的token保存为clientid并报给网关
 */
public class HuaweiPushReceiver extends PushReceiver {
    private static final String TAG = "hw_push";

    @Override
    public void onToken(Context context, String token) {
        UtilsLog.i(TAG, "token: " + token);
        // Stored before the notify call, so the preference already holds the new token when
        // onUpdateClientId runs.
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("clientid", token);
        MainActivity.onUpdateClientId();
    }
}
