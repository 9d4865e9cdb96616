/*
 * Fetches version information for the update check. getVersionInfo builds signed request
 * parameters, sends them to the gateway and hands the parsed result to the caller's listener. One
 * instance is created lazily and shared through getInstance.
 */
package com.valvivo.ieepparent.appupdate;

import com.google.gson.Gson;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnSendRequestListener;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.util.AppUtils;

import java.util.HashMap;

/**
 * 自动更新相关网络请求ViewModel
 */
public class AppUpdateViewModel {
    private static final String TAG = "AppUpdateViewModel";
    private static AppUpdateViewModel appUpdateViewModel = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppUpdateViewModel getInstance(){
        if (appUpdateViewModel == null){
            appUpdateViewModel = new AppUpdateViewModel();
        }
        return appUpdateViewModel;
    }

    /**
     *  获取更新信息接口
     */
    public void getVersionInfo(final OnAppRequestListener listener) {
        HashMap<String,String> params = new HashMap<>();
        // The current version name is sent as appver and also feeds the signature below, so both
        // are built from the same value.
        params.put("appver", AppUtils.getVersionName());
        params.put("client","1");
        // 请求签名：版本号加盐后取md5
        String key = AppUtils.md5(AppUtils.getVersionName() + "YOUR_KEY_SALT");
        params.put("key",key);

        String url = AppConfig.MAIN_GATEWAY +  "pub/getVersionInfoParent";
        AppServer.interfaceLog(params,url);
        AppServer.getInstance(AppContext.getInstance()).sendLiteHttpRequestString(params, url,
                new OnSendRequestListener() {
                    @Override
                    public void onSendRequest(int status, String msg, String values) {
                        UtilsLog.e(TAG, "getVersionInfo = " + values);
                        Object data = null;
                        // Only status 0 parses the response body into VersionInfo. Any other
                        // status passes null data along with the server's status and message.
                        if (0 == status) {
                            Gson gson = new Gson();
                            data = gson.fromJson(values, VersionInfo.class);
                        }
                        // A null listener is allowed; the response is then only logged.
                        if (listener != null){
                            listener.onAppRequest(status, msg, data);
                        }
                    }
                }
        );
    }
}
