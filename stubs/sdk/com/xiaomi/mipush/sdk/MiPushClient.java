// Stand-in for Xiaomi MiPush's MiPushClient (not served by any registry): registers the device,
// computing the reg id from the app id/key and the device, and hands it to the app's
// PushMessageReceiver the way the service does, by an explicit broadcast.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import stub.push.PushIds;

public abstract class MiPushClient {
    private static final String TAG = "MiPush";

    public static final String COMMAND_REGISTER = "register";

    /**
     * Registers with the given app id and key. The result reaches the app's PushMessageReceiver as
     * the "register" command: result code 0 and the reg id as the only argument, or result code -1
     * and no argument when the id or key is empty.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        List<String> arguments = new ArrayList<String>();
        int resultCode;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "registerPush: empty app id or app key");
            resultCode = -1;
        } else {
            arguments.add(PushIds.compute(context, "SHA-1", appId + ":" + appKey));
            resultCode = 0;
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD,
                new MiPushCommandMessage(COMMAND_REGISTER, resultCode, arguments));
        context.sendBroadcast(intent);
    }

    /** Removes the app's notifications from the status bar. */
    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
