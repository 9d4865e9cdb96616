/*
 * Receives Vivo push events: a clicked notification's id and skip content are only logged, while a
 * new registration id is saved under the "clientid" preference and MainActivity is notified of the
 * change.
 */
package com.valvivo.ieepparent.push.vivo;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;

/**
 * 消息接收类
 */
public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = "vv_push";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContentString = msg.getSkipContent();
        String notifyString = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString;
        Log.d(TAG, notifyString);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
        Log.d(TAG, responseString);
        // The Oppo registration callback in PushHelper writes this same key, so the stored id is
        // whichever vendor reported one most recently.
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("clientid", regId);
        MainActivity.onUpdateClientId();
    }
}
