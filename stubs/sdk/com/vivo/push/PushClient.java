// Stand-in for vivo push's PushClient (not served by any registry): turns push on or off for the
// app; turning it on registers, computing the reg id from the app id and the device, and hands the
// id to the app's OpenClientPushMessageReceiver by an explicit broadcast.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import stub.push.PushIds;

public class PushClient {
    private static final String TAG = "VivoPush";

    /** Reported state: the phone is not a vivo phone. */
    private static final int STATE_NOT_SUPPORTED = 101;
    /** Reported state: initialize() was not called. */
    private static final int STATE_NOT_INITIALIZED = 102;

    private static PushClient instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;
    private volatile String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    /** The app's one client (made anew only when called with another application). */
    public static synchronized PushClient getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushClient(app);
        }
        return instance;
    }

    /** True only on vivo phones. */
    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }

    public void initialize() {
        initialized = true;
    }

    public void turnOffPush(final IPushActionListener listener) {
        final int state = checkState();
        if (state == 0) {
            Log.i(TAG, "push turned off");
        }
        report(listener, state);
    }

    /** Turns push on; on success the reg id then reaches the app's OpenClientPushMessageReceiver. */
    public void turnOnPush(final IPushActionListener listener) {
        final int state = checkState();
        if (state == 0) {
            regId = PushIds.compute(context, "SHA-1", PushIds.appId(context, "com.vivo.push.app_id"));
            Log.i(TAG, "push turned on, reg id " + regId);
        }
        report(listener, state);
        if (state == 0) {
            Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(OpenClientPushMessageReceiver.EXTRA_TYPE, OpenClientPushMessageReceiver.TYPE_REG_ID);
            intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
            context.sendBroadcast(intent);
        }
    }

    /** The reg id given when push was turned on, or null before that. */
    public String getRegId() {
        return regId;
    }

    private int checkState() {
        if (!isSupport()) {
            return STATE_NOT_SUPPORTED;
        }
        return initialized ? 0 : STATE_NOT_INITIALIZED;
    }

    private void report(final IPushActionListener listener, final int state) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state);
            }
        });
    }
}
