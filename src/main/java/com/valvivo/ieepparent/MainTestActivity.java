/*
 * Connects to Huawei push services when created. On connection it requests a push token
 * asynchronously, then checks the push channel state on a background thread, logging each step.
 * Both getters reconnect instead of proceeding when the client is down, and the next onConnected
 * restarts the chain from the token request. A suspended connection is retried while the activity
 * is alive, while a failed connection is only logged.
 */
package com.valvivo.ieepparent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.valvivo.core.BaseActivity;

public class MainTestActivity extends BaseActivity
        implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    HuaweiApiClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);

        initHuaweiPush();
    }


    /**
     * Starts the system image capture intent with request code 1.
     */
    public void onClick(View view) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, 1);
    }

    /**
     * 初始化Push服务
     */
    void initHuaweiPush() {
        // This activity is registered for both connection callbacks, so onConnected drives the
        // token request.
        client = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        client.connect(this);
    }
    /**
     * 异步接口获取Push token
     */
    private void getTokenAsyn() {

        // Reconnecting here leads back into this method through onConnected.
        if (!client.isConnected()) {
            Log.i("hw_push", "获取token失败，原因：HuaweiApiClient未连接");
            client.connect(this);
        } else {
            Log.i("hw_push", "异步接口获取push token");
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    Log.i("hw_push", "get token: " + result.getStatus().getStatusMessage());
                    getPushState();
                }
            });
        }
    }

    /**
     * 获取Push通道状态
     */
    private void getPushState() {
        if (!client.isConnected()) {
            Log.i("hw_push", "获取push状态失败，原因：HuaweiApiClient未连接");
            client.connect(this);
        } else {
            // getPushState returns its result directly rather than through a callback, so it runs
            // off the main thread.
            new Thread() {
                @Override
                public void run() {
                    boolean ret = HuaweiPush.HuaweiPushApi.getPushState(client);
                    Log.i("hw_push", "getPushState: " + ret);
                }
            }.start();
        }
    }

    @Override
    public void onConnected() {
        Log.i("hw_push", "HuaweiApiClient 连接成功");
        getTokenAsyn();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // 若Activity正常，则自动重连，否则不处理
        if (!isDestroyed() && !isFinishing()) {
            client.connect(this);
        }
        Log.i("hw_push", "HuaweiApiClient 连接断开");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("hw_push", "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
    }
}
