/*
 * A lazily created singleton for four account requests: password change, avatar upload,
 * personal-info update and feedback. Each method puts its values into a parameter map. It adds a
 * "key" signature: Md5 of the current uid, then the sent values in a fixed order, then SECURE_KEY.
 * It posts the map through ViewModel.callInterface to a path under AppConfig.MAIN_GATEWAY. The
 * result is passed on to the caller's listener when one is given.
 */
package com.valvivo.ieepparent.business_modules.me;

import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.ViewModel;
import com.valvivo.ieepparent.util.AppUtils;

import java.util.HashMap;

public class MeViewModel {
    public static final String TAG = "MeViewModel";
    // salt appended before signing request parameters
    private static final String SECURE_KEY = "YOUR_SECURE_KEY";
    /**
     * Created on the first getInstance call and reused afterwards. The check-then-create is
     * unsynchronized.
     */
    private static MeViewModel meViewModel;

    public static MeViewModel getInstance() {
        if (meViewModel == null) {
            meViewModel = new MeViewModel();
        }
        return meViewModel;
    }

    /**
     * The signature covers the uid plus the two hashed passwords, in old-then-new order. The
     * server must rebuild it in exactly that order.
     */
    public void updatePassword(String oldpw, String newpw, final OnAppRequestListener listener) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Both passwords are sent only as getShaMD5 hashes, and those same hashes feed the
        // signature.
        paramsMap.put("oldpw", AppUtils.getShaMD5(oldpw));
        paramsMap.put("newpw", AppUtils.getShaMD5(newpw));
        paramsMap.put("key", AppUtils.Md5(AppContext.getInstance().getCurrentUid() + AppUtils.getShaMD5(oldpw) + AppUtils.getShaMD5(newpw) + SECURE_KEY));

        String url = AppConfig.MAIN_GATEWAY + "main/updatePassword";
        // Each wrapper listener checks for null, so callers may pass null when they ignore the
        // outcome.
        ViewModel.getInstance().callInterface(url, paramsMap, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int status, String message, Object data) {
                if (listener != null) {
                    listener.onAppRequest(status, message, data);
                }
            }

        });
    }

    public void uploadAvatar(String avatar, final OnAppRequestListener listener) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("avatar", avatar);
        // Signed over the uid and the avatar value only.
        paramsMap.put("key", AppUtils.Md5(AppContext.getInstance().getCurrentUid() + avatar + SECURE_KEY));

        String url = AppConfig.MAIN_GATEWAY + "main/uploadAvatar";
        ViewModel.getInstance().callInterface(url, paramsMap, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int status, String message, Object data) {
                if (listener != null) {
                    listener.onAppRequest(status, message, data);
                }
            }

        });
    }

    public void updatePersonalInfoV2(String gender, String realname, String birthday,String telephone, final OnAppRequestListener listener) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("gender", gender);
        paramsMap.put("realname", realname);
        paramsMap.put("birthday", birthday);
        paramsMap.put("telephone", telephone);
        // Concatenation order is gender, realname, birthday, telephone. A null argument becomes
        // the text "null" in the signed string.
        paramsMap.put("key", AppUtils.Md5(AppContext.getInstance().getCurrentUid() + gender + realname + birthday+telephone+SECURE_KEY));

        String url = AppConfig.MAIN_GATEWAY + "main/updatePersonalInfoV2";
        ViewModel.getInstance().callInterface(url, paramsMap, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int status, String message, Object data) {
                if (listener != null) {
                    listener.onAppRequest(status, message, data);
                }
            }

        });
    }

    public void feedback(String txt, final OnAppRequestListener listener) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("txt", txt);
        paramsMap.put("key", AppUtils.Md5(AppContext.getInstance().getCurrentUid() + txt + SECURE_KEY));

        // Posted under the "sys/" path, while the other three calls use "main/".
        String url = AppConfig.MAIN_GATEWAY + "sys/feedback";
        ViewModel.getInstance().callInterface(url, paramsMap, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int status, String message, Object data) {
                if (listener != null) {
                    listener.onAppRequest(status, message, data);
                }
            }

        });
    }
}
