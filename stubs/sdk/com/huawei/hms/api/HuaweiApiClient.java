// Stand-in for Huawei HMS's HuaweiApiClient (not served by any registry): connects to the phone's
// HMS service, present on Huawei and Honor phones, and reports the outcome on the main thread.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {
    private static final String TAG = "HuaweiApiClient";

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private HuaweiApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new ArrayList<Api>(builder.apis);
        this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    /**
     * Connects asynchronously: on the main thread, onConnected() when the phone has HMS (a Huawei
     * or Honor phone), onConnectionFailed(SERVICE_MISSING) otherwise. Does nothing when connected.
     */
    public void connect(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                // Here the choice rests only on Build.BRAND, whereas real HMS checks whether the
                // HMS Core service is installed, and it can be installed on phones of other
                // brands.
                if (hasHmsService()) {
                    connected = true;
                    Log.i(TAG, "connected for " + apis);
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected();
                    }
                } else {
                    Log.w(TAG, "no HMS service on a " + Build.BRAND + " phone");
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** The context the client was built with (used by the service APIs). */
    public Context getContext() {
        return context;
    }

    private static boolean hasHmsService() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public interface ConnectionCallbacks {
        void onConnected();

        /**
         * This stub never calls onConnectionSuspended, because its connection never drops once it
         * is made.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
