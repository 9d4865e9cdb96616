/*
 * Turns Xiaomi push callbacks into app actions. Pass-through and notification messages both call
 * HomeFragment.onMiPush whatever their content, and the content is only logged. A successful
 * register command stores the returned regid as "clientid" in shared preferences and then calls
 * MainActivity.onUpdateClientId, in the same order as the Huawei token path.
 */
package com.valvivo.ieepparent.push;

import android.content.Context;
import android.util.Log;

import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.business_modules.home.HomeFragment;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送接收：新消息刷新首页，新的regid保存为clientid并报给网关
 */
public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "mi_push";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.e(TAG, "pass through: " + message.getContent());
        HomeFragment.onMiPush();
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.e(TAG, "arrived: " + message.getContent());
        HomeFragment.onMiPush();
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // Only a register command with result code 0 and at least one argument counts, and its
        // first argument is the regid; a failed registration or an empty argument list leaves the
        // stored clientid unchanged.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
                && arguments != null && arguments.size() > 0) {
            Log.e(TAG, "regid: " + arguments.get(0));
            SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("clientid", arguments.get(0));
            MainActivity.onUpdateClientId();
        }
    }
}
