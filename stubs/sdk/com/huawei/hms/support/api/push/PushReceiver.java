// Stand-in for Huawei HMS's PushReceiver (not served by any registry): the app's receiver base
// class; HuaweiPush.HuaweiPushApi.getToken hands the token to it by an explicit broadcast:
//   action "com.huawei.android.push.intent.REGISTRATION" (ACTION_REGISTRATION),
//   extra  "device_token" (EXTRA_TOKEN, String) -> onToken(context, token)
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_TOKEN = "device_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN));
        } else {
            Log.w("HuaweiPush", "ignored push intent: " + intent);
        }
    }

    public void onToken(Context context, String token) {
    }
}
