// Stand-in for Xiaomi MiPush's PushMessageReceiver (not served by any registry): the app's receiver
// base class; it turns the push intents below into the callbacks the app overrides.
//
// Intent format (sent as an explicit broadcast, intent.setPackage(<app package>)):
//   action  "com.xiaomi.mipush.RECEIVE_MESSAGE"  (ACTION_RECEIVE_MESSAGE; the receiver dispatches
//           on the type extra only, so the manifest's other mipush actions work the same way)
//   extra   "mipush_type"    (EXTRA_TYPE, String), one of:
//             "command"              -> onReceiveRegisterResult(context, MiPushCommandMessage)
//                                       (for the "register" command; other commands are logged)
//             "pass_through"         -> onReceivePassThroughMessage(context, MiPushMessage)
//             "notification_arrived" -> the message shown in the status bar, then
//                                       onNotificationMessageArrived(context, MiPushMessage)
//   extra   "mipush_payload" (EXTRA_PAYLOAD, Serializable): the MiPushCommandMessage or MiPushMessage.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MiPush";

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "mipush_type";
    public static final String EXTRA_PAYLOAD = "mipush_payload";
    public static final String TYPE_COMMAND = "command";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_NOTIFICATION_ARRIVED = "notification_arrived";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (TYPE_COMMAND.equals(type) && payload instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) payload;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            } else {
                Log.w(TAG, "unhandled command " + command);
            }
        } else if (TYPE_PASS_THROUGH.equals(type) && payload instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) payload);
        } else if (TYPE_NOTIFICATION_ARRIVED.equals(type) && payload instanceof MiPushMessage) {
            showNotification(context, (MiPushMessage) payload);
            onNotificationMessageArrived(context, (MiPushMessage) payload);
        } else {
            Log.w(TAG, "ignored push intent: type=" + type + ", payload=" + payload);
        }
    }

    /** Posts the message as the app's notification, as the push service does before the callback. */
    private static void showNotification(Context context, MiPushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(String.valueOf(message.getMessageId()).hashCode(), new Notification.Builder(context, TAG)
                .setSmallIcon(context.getApplicationInfo().icon).setContentTitle(message.getTitle())
                .setContentText(message.getDescription()).build());
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
