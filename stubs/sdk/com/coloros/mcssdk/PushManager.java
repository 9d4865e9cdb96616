// Stand-in for OPPO push's PushManager (not served by any registry): registers the app on OPPO
// phones, computing the register id from the app key and the device, and answers onRegister on the
// main thread.
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.mcssdk.callback.PushCallback;

import stub.push.PushIds;

public class PushManager {
    private static final String TAG = "OppoPush";

    /** Response code: the phone has no OPPO push service. */
    private static final int CODE_NOT_SUPPORTED = -2;
    /** Response code: empty app key or secret. */
    private static final int CODE_BAD_KEY = -1;

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** True on OPPO phones. */
    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }

    /** Registers; the callback's onRegister gets (0, register id), or an error code and null. */
    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        final int code;
        final String registerId;
        if (!isSupportPush(context)) {
            code = CODE_NOT_SUPPORTED;
            registerId = null;
        } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            code = CODE_BAD_KEY;
            registerId = null;
        } else {
            code = 0;
            registerId = PushIds.compute(context, "MD5", appKey);
        }
        Log.i(TAG, "register: code " + code + ", id " + registerId);
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(code, registerId);
            }
        });
    }
}
