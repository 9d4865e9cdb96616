// Stand-in for Huawei HMS's HuaweiPush (not served by any registry): the push API; a connected
// client gets a token computed from the app id and the device, also handed to the app's PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Intent;
import android.util.Log;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

import stub.push.PushIds;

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
            String token = PushIds.compute(client.getContext(), "SHA-256", PushIds.appId(client.getContext(), "com.huawei.hms.client.appid"));
            Log.i(TAG, "token " + token);
            Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
            intent.setPackage(client.getContext().getPackageName());
            intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
            client.getContext().sendBroadcast(intent);
            return new PendingResult<TokenResult>(new TokenResult(new Status(0, "success"), token));
        }

        /** Whether push works for the client, i.e. whether it is connected to HMS. */
        public static boolean getPushState(HuaweiApiClient client) {
            return client != null && client.isConnected();
        }
    }
}
