/*
 * Wraps the two gateway requests used by the resource update. Each one sends form parameters with
 * AppServer, parses a successful JSON reply with Gson into an entity, and hands (code, msg,
 * entity) to the caller's OnAppRequestListener. On a non-zero code the entity passed on is null.
 * The private constructor leaves only the static methods in use.
 */
package com.valvivo.ieepparent.resourcemanager;

import com.google.gson.Gson;
import com.valvivo.core.net.AppServer;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnSendRequestListener;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.resourcemanager.entity.ResourceInfoEntity;
import com.valvivo.ieepparent.resourcemanager.entity.VersionInfoEntity;
import com.valvivo.ieepparent.util.AppUtils;

import java.util.HashMap;

/**
 * ResourceManagerViewModel
 * 功能：统一封装资源的接口处理
 */

public class ResourceManagerViewModel {

    private ResourceManagerViewModel() {
    }

    /**
     * Builds the version request. The "key" parameter is the MD5 of uid, then time, then the fixed
     * suffix, all concatenated. For example, uid 7 and time 123 hash "7123" followed by the
     * suffix, so the key changes every millisecond along with "time".
     */
    public static void getResVersionInfo(final OnAppRequestListener listener) {
        HashMap<String, String> pars = new HashMap<>();
        String uid = "" + AppContext.getInstance().getCurrentUid();
        pars.put("uid", uid);
        pars.put("cid", "" + SharedPreferencesHelper.getAccount().getCid());
        String time = "" + System.currentTimeMillis();
        pars.put("time", time);
        pars.put("token", "token");
        pars.put("resourcever", "" + ResourceManager.getCurrentVersion());
        pars.put("appid", "ieepjz");
        pars.put("deviceid", AppUtils.getDeviceId(AppContext.getInstance()));
        pars.put("appver", AppUtils.getVersionName());
        pars.put("client", "1");

        StringBuffer sb = new StringBuffer();
        sb.append(uid).append(time).append("YOUR_SIGN_SALT");
        pars.put("key", AppUtils.Md5(sb.toString()));

        String url = AppConfig.MAIN_GATEWAY + "main/lastversion";
        AppServer.interfaceLog(pars, url);
        // The callback may arrive on a later thread turn, so callers must not expect the result
        // when this method returns.
        AppServer.getInstance(AppContext.getInstance()).sendVolleyRequestString(pars, url, new OnSendRequestListener() {
            @Override
            public void onSendRequest(int code, String msg, String json) {
                Object obj = null;
                if (code == 0) {
                    Gson gson = new Gson();
                    // For empty input Gson returns null, which ResourceManagerHelper logs as a
                    // read failure.
                    obj = gson.fromJson(json, VersionInfoEntity.class);
                }
                if (listener != null) {
                    listener.onAppRequest(code, msg, obj);
                }
            }
        });
    }

    public static void getLastestResource(final OnAppRequestListener listener) {
        // No parameters are put into the map, so this request carries none of the identity or
        // signing fields sent by getResVersionInfo.
        HashMap<String, String> pars = new HashMap<>();

        String url = AppConfig.MAIN_GATEWAY + "main/lastresource";
        AppServer.getInstance(AppContext.getInstance()).sendVolleyRequestString(pars, url, new OnSendRequestListener() {
            @Override
            public void onSendRequest(int code, String msg, String json) {
                Object obj = null;
                if (code == 0) {
                    Gson gson = new Gson();
                    obj = gson.fromJson(json, ResourceInfoEntity.class);
                }
                if (listener != null) {
                    listener.onAppRequest(code, msg, obj);
                }
            }
        });
    }
}
