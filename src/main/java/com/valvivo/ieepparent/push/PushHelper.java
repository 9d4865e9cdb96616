/*
 * Picks a vendor push channel from the device brand and registers the app with it. It falls back
 * to Xiaomi push when the brand is unrecognised or the Oppo or Vivo SDK reports no support. All
 * state is static: initPush records the context, brand and push_mode that the query methods and
 * clearNotification read later, and the Oppo and Vivo paths also replace the shared log tag.
 * Huawei is not connected by initPush; initHuawei must be called with an Activity, after which the
 * shared instance receives connection callbacks, fetches a token and then queries push state.
 */
package com.valvivo.ieepparent.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.valvivo.ieepparent.MainActivity;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;

import java.util.List;

/**
 * The fields are static; the single instance exists to be handed to the Huawei client builder as
 * its connection and failure listener.
 */
public class PushHelper implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    final static String mi_app_id = "YOUR_MI_APP_ID";
    final static String mi_app_key = "YOUR_MI_APP_KEY";
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    static HuaweiApiClient huawei_client;
    static Context app_context;
    static String tag = "_push";
    /**
     * brand and push_mode both start as "xiaomi", so isHuawei, isVivo and clearNotification behave
     * as on a Xiaomi device until initPush has run.
     */
    static String brand = "xiaomi";
    static String push_mode = "xiaomi";
    static Activity activity;
    static PushHelper instance = new PushHelper();

    public static boolean isHuawei() {
        return brand.equals("huawei");
    }

    public static boolean isVivo() {
        return brand.equals("vivo");
    }

    public static String getBrand() {
        return brand;
    }

    public static String getPushMode() {
        return push_mode;
    }

    /**
     * Does nothing for a null context or outside the main process. Example: on an OPPO phone brand
     * becomes "oppo"; if isSupportPush is false, initOppo returns false, the else branch registers
     * Xiaomi push, push_mode stays "xiaomi", and tag is left as "op_push".
     */
    public static void initPush(Context context) {
        if (context == null) return;
        if (PushHelper.shouldInit(context) == false) {
            return;
        }
        // app_context must be set before initVivo runs, because its turn-off callback uses it to
        // turn push back on.
        app_context = context;
        brand = android.os.Build.BRAND;
        brand = brand.toLowerCase();
        Log.e(tag, brand);
        if (brand.equals("xiaomi")) {
            PushHelper.initXiaomi(context);
        } else if (brand.equals("huawei")) {
            // Only the mode is recorded here; the Huawei client is connected by initHuawei, which
            // needs an Activity.
            push_mode = "huawei";
        } else if (brand.equals("oppo") && PushHelper.initOppo(context)) {
            push_mode = "oppo";
        } else if (brand.equals("vivo") && PushHelper.initVivo(context)) {
            push_mode = "vivo";
        } else {
            PushHelper.initXiaomi(context);
        }
    }

    /**
     * Chooses by brand rather than push_mode, so a device of another brand that fell back to
     * Xiaomi push is not cleared here. The Huawei branch sets the launcher badge count to zero
     * through the launcher's content provider and only logs a failure.
     */
    public static void clearNotification() {
        if (brand.equals("xiaomi")) {
            MiPushClient.clearNotification(app_context);
        } else if (brand.equals("huawei")) {
            try {
                Bundle bunlde = new Bundle();
                bunlde.putString("package", "com.valvivo.ieepparent");
                bunlde.putString("class", "com.valvivo.ieepparent.MainActivity");
                bunlde.putInt("badgenumber", 0);
                app_context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
                Log.e(tag, "clear badge");
            } catch (Exception e) {
                Log.e(tag, "clear badge fail: " + e.getMessage());
            }
        }
    }

    static void initXiaomi(Context context) {
        // Repeats the main-process check of initPush, so a direct call from another process
        // registers nothing.
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, mi_app_id, mi_app_key);
        }
    }

    public static void initHuawei(Activity context) {
        // The Activity is kept because later reconnect attempts in the callbacks pass it to
        // connect.
        activity = context;
        huawei_client = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(instance).addOnConnectionFailedListener(instance).build();
        huawei_client.connect(context);
    }

    static boolean initOppo(Context context) {
        PushHelper.tag = "op_push";
        if (!PushManager.isSupportPush(context)) {
            Log.e(tag, "not support oppo");
            return false;
        }
        // Returns true as soon as the request is issued; the registration id arrives later in
        // onRegister.
        PushManager.getInstance().register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new PushCallback() {
            @Override
            public void onRegister(int responseCode, String registerID) {
                Log.e(tag, "onRegister: " + registerID);
                // The id is stored under the same "clientid" key the Vivo receiver writes, then
                // MainActivity is told it changed.
                SharedPreferencesHelper.getInstance(AppContext.getInstance()).setString("clientid", registerID);
                MainActivity.onUpdateClientId();
            }

            @Override
            public void onUnRegister(int responseCode) {
                Log.e(tag, "onUnRegister: " + responseCode);
            }

            @Override
            public void onSetPushTime(int responseCode, String pushTime) {

            }

            @Override
            public void onGetPushStatus(int responseCode, int status) {
                Log.e(tag, "onGetPushStatus: " + status);
            }

            @Override
            public void onGetNotificationStatus(int responseCode, int status) {
                Log.e(tag, "onGetNotificationStatus: " + status);
            }

            @Override
            public void onGetAliases(int responseCode, List<SubscribeResult> list) {

            }

            @Override
            public void onSetAliases(int responseCode, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetAliases(int responseCode, List<SubscribeResult> list) {

            }

            @Override
            public void onSetUserAccounts(int responseCode, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list) {

            }

            @Override
            public void onGetUserAccounts(int responseCode, List<SubscribeResult> list) {

            }

            @Override
            public void onSetTags(int responseCode, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetTags(int responseCode, List<SubscribeResult> list) {

            }

            @Override
            public void onGetTags(int responseCode, List<SubscribeResult> list) {

            }
        });
        return true;
    }

    public static boolean initVivo(Context context) {
        PushHelper.tag = "vv_push";
        // The client is initialised only on supported devices; returning false lets initPush fall
        // back to Xiaomi.
        boolean ret = PushClient.getInstance(context).isSupport();
        Log.e(tag, "support: " + String.valueOf(ret));
        if (ret == false) {
            return false;
        }
        PushClient.getInstance(context).initialize();

        // Push is switched off and then on again inside the off callback, whatever state the off
        // call reports; only the on result is checked, with 0 taken as success.
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Log.e("vv_push", "trun off: " + String.valueOf(state));
                PushClient.getInstance(app_context).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state != 0) {
                            Log.e("vv_push", "trun on fail: " + String.valueOf(state));
                            return;
                        }
                        Log.e("vv_push", "trun on push success");
                    }
                });
            }
        });
        return true;
    }

    /**
     * 是否运行在主进程中
     *
     * @param context
     * @return
     */
    static boolean shouldInit(Context context) {
        // Returns true only if the running-process list holds an entry with this process's pid and
        // the application's main process name, so any other process of the app returns false.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void getTokenAsyn() {
        // When disconnected it only reconnects; the token request then comes again from
        // onConnected. Otherwise the token result callback goes on to getPushState.
        if (!huawei_client.isConnected()) {
            Log.i("hw_push", "获取token失败，原因：HuaweiApiClient未连接");
            huawei_client.connect(activity);
        } else {
            Log.i("hw_push", "异步接口获取push token");
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huawei_client);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    Log.i("hw_push", "get token: " + result.getStatus().getStatusMessage());
                    getPushState();
                }
            });
        }
    }

    private void getPushState() {
        if (!huawei_client.isConnected()) {
            Log.i("hw_push", "获取push状态失败，原因：HuaweiApiClient未连接");
            huawei_client.connect(activity);
        } else {
            // getPushState returns its result directly rather than through a callback, so it runs
            // on a new thread.
            new Thread() {
                @Override
                public void run() {
                    boolean ret = HuaweiPush.HuaweiPushApi.getPushState(huawei_client);
                    Log.i("hw_push", "getPushState: " + String.valueOf(ret));
                }
            }.start();

        }
    }

    @Override
    public void onConnected() {
        Log.i("hw_push", "HuaweiApiClient 连接成功");
        //获取token异步接口
        getTokenAsyn();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects only while the stored Activity is still alive, since connect is given that
        // Activity.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            huawei_client.connect(activity);
        }
        Log.i("hw_push", "HuaweiApiClient 连接断开");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; no reconnect is attempted after a failure.
        Log.i("hw_push", "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
    }

}
