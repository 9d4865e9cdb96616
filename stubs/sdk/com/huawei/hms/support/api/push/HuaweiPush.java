// Stand-in for Huawei HMS's HuaweiPush (not served by any registry): the push API; a connected
// client gets a token computed from the app id and the device.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HuaweiPush {
    private static final String TAG = "HuaweiPush";

    public static final Api PUSH_API = new Api("HuaweiPush.API");

    private HuaweiPush() {
    }

    public static class HuaweiPushApi {
        /** Status code of a request made on a client that is not connected. */
        private static final int CODE_NOT_CONNECTED = -1;

        /**
         * The push token: status 0 and the token when the client is connected, an error status and
         * no token otherwise.
         */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client == null || !client.isConnected()) {
                return new PendingResult<TokenResult>(new TokenResult(
                        new Status(CODE_NOT_CONNECTED, "HuaweiApiClient not connected"), null));
            }
            String token = computeToken(client.getContext());
            Log.i(TAG, "token " + token);
            return new PendingResult<TokenResult>(new TokenResult(new Status(0, "success"), token));
        }

        /** Whether push works for the client, i.e. whether it is connected to HMS. */
        public static boolean getPushState(HuaweiApiClient client) {
            return client != null && client.isConnected();
        }

        /** SHA-256 hex of the app id (meta-data com.huawei.hms.client.appid, else the package) and the device. */
        private static String computeToken(Context context) {
            String appId = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("com.huawei.hms.client.appid") != null) {
                    appId = String.valueOf(info.metaData.get("com.huawei.hms.client.appid"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "cannot read the app's meta-data", e);
            }
            if (TextUtils.isEmpty(appId)) {
                appId = context.getPackageName();
            }
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(device)) {
                device = Build.FINGERPRINT;
            }
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest((appId + ":" + device).getBytes("UTF-8"));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
