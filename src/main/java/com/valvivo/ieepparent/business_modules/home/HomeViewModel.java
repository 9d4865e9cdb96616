package com.valvivo.ieepparent.business_modules.home;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.log.Log;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.ieepparent.business_modules.home.entity.Mission;
import com.valvivo.ieepparent.business_modules.home.entity.MyMessageEntity;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.ViewModel;
import com.valvivo.ieepparent.util.AppUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 首页显示的数据ViewModel
 */

public class HomeViewModel {
    public static final String TAG = "HomeViewModel";

    private static HomeViewModel homeViewModel;

    public static HomeViewModel getInstance() {
        if (homeViewModel == null) {
            homeViewModel = new HomeViewModel();
        }
        return homeViewModel;
    }

    /**
     * 更新是否读
     */
    public void readMission(Mission mission) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("key", AppUtils.md5(AppContext.getInstance().getCurrentUid() + "ieep_&4)7*!31"));
        paramsMap.put("clientid", AppUtils.getPesudoUniqueID());
        paramsMap.put("mission_type", mission.getMission_type() + "");
        paramsMap.put("contents", mission.getContents() + "");
        String url = AppConfig.MAIN_GATEWAY + "main/ieepReddotUpdate";
        ViewModel.getInstance().callInterface(url, paramsMap, new OnAppRequestListener() {

            @Override
            public void onAppRequest(int code, String message, Object obj) {
                if (code == 0) {
                    try {
                        UtilsLog.e("ieepReddotUpdate", "result:" + obj);
                    } catch (Exception e) {
                        Log.e(TAG, "ieepReddotUpdate json解析异常: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取首页所有的数据列表
     */
    public void ieepMissionGetList(final OnAppRequestListener listener) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("key", AppUtils.md5(AppContext.getInstance().getCurrentUid() + "ieep_&4)7*!31"));
        paramsMap.put("clientid", AppUtils.getPesudoUniqueID());
        String url = AppConfig.MAIN_GATEWAY + "main/ieepMissionGetList";
        ViewModel.getInstance().callInterface(url, paramsMap, new OnAppRequestListener() {

            @Override
            public void onAppRequest(int code, String message, Object obj) {
                try {
                    if (code == 0) {
                        UtilsLog.e(TAG, "result:" + obj);
                        Gson gson = new Gson();
                        obj = gson.fromJson((String) obj, new TypeToken<List<Mission>>(){}.getType());
                    }

                    if (listener != null) {
                        listener.onAppRequest(code, message, obj);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "获取首页任务列表 json解析异常: " + e.getMessage());
                    if (listener != null) {
                        listener.onAppRequest(-1, "数据异常", obj);
                    }
                }
            }
        });
    }

    /**
     * 更新IEEP PUSH消息状态
     */
    public void pushMessageUpdate(String pmid, String action, final OnAppRequestListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pmids", pmid);
        params.put("status", "2");
        String pmtype = "";
        if ("1".equals(action)) {
            pmtype = "1";
        } else if (Integer.valueOf(action) >= 50) {
            pmtype = "2";
        }
        params.put("pmtype", pmtype);
        params.put("key", AppUtils.Md5(pmid + pmtype + AppContext.getInstance().getCurrentUid() + "ieep_&4)7*!31"));
        String url = AppConfig.MAIN_GATEWAY + "message/pushMessageUpdate";
        ViewModel.getInstance().callInterface(url, params, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object obj) {
                if (listener != null) {
                    listener.onAppRequest(code, message, obj);
                }
            }
        });
    }

    /**
     * 更新IEEP消息状态
     */
    public void pushMessageUpdateIEEP(final OnAppRequestListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", AppUtils.Md5(AppContext.getInstance().getCurrentUid() + "ieep_&4)7*!31"));
        String url = AppConfig.MAIN_GATEWAY + "message/pushMessageUpdateIEEP";
        ViewModel.getInstance().callInterface(url, params, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object obj) {
                if (listener != null) {
                    listener.onAppRequest(code, message, obj);
                }
            }
        });
    }

    /**
     * 获取最新消息
     */
    public void getNewMessages(final OnAppRequestListener listener) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("key", AppUtils.Md5(AppContext.getInstance().getCurrentUid() + "ieep_&4)7*!31"));
        String url = AppConfig.MAIN_GATEWAY + "message/getNewMessages";
        ViewModel.getInstance().callInterface(url, paramsMap, new OnAppRequestListener() {

            @Override
            public void onAppRequest(int code, String message, Object obj) {
                try {
                    if (code == 0) {
                        UtilsLog.e(TAG, "result:" + obj);
                        Gson gson = new Gson();
                        obj = gson.fromJson((String) obj, MyMessageEntity.class);
                    }

                    if (listener != null) {
                        listener.onAppRequest(code, message, obj);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "获取首页任务列表 json解析异常: " + e.getMessage());
                    if (listener != null) {
                        listener.onAppRequest(-1, "数据异常", obj);
                    }
                }
            }
        });
    }
}
