// Stand-in for vivo push's OpenClientPushMessageReceiver (not served by any registry): the app's
// receiver base class; it turns the push intents below into the callbacks the app overrides.
//
// Intent format (sent as an explicit broadcast, intent.setPackage(<app package>)):
//   action  "com.vivo.pushclient.action.RECEIVE"  (ACTION_RECEIVE)
//   extra   "vivo_push_type" (EXTRA_TYPE, String), one of:
//             "reg_id"               -> onReceiveRegId(context, <extra "reg_id", String>)
//             "notification_clicked" -> onNotificationMessageClicked(context,
//                                          <extra "message", UPSNotificationMessage (Serializable)>)
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;

import java.io.Serializable;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "VivoPush";

    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_TYPE = "vivo_push_type";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String TYPE_REG_ID = "reg_id";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_REG_ID.equals(type)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
            return;
        }
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (TYPE_NOTIFICATION_CLICKED.equals(type) && message instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) message);
        } else {
            Log.w(TAG, "ignored push intent: type=" + type + ", message=" + message);
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }
}
