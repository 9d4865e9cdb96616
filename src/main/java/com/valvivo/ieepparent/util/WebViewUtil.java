/*
 * Keeps one lazily created instance that maps numeric ids to registered WebViews, expands
 * placeholder URLs for the in-app browser, and calls JavaScript in a registered view. A view is
 * registered to get an id, and that id later selects the view for handleLocalJS until
 * unRegistWebview removes it. handleUrl fills {name} and [name] placeholders from the caller's
 * map, then from fixed client values, AppContext and the stored account, and adds a hashed
 * ieep_secret parameter; openWebBrowser hands the result to BrowserActivity.
 */
package com.valvivo.ieepparent.util;

import android.content.Context;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.ieepparent.common.AppContext;
import com.valvivo.ieepparent.common.SharedPreferencesHelper;
import com.valvivo.ieepparent.common.activity.BrowserActivity;
import com.valvivo.ieepparent.common.entity.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebViewUtil {
    private static WebViewUtil webViewUtil;
    private final static String TAG = "WebViewUtil";
    /**
     * Shared by register, unregister and JSCallBack; an id only finds a view between its
     * registration and its removal.
     */
    private HashMap<Long, WebView> webViewMap;

    private WebViewUtil() {
        webViewMap = new HashMap<Long, WebView>();
    }

    public static WebViewUtil getInstance() {
        if (webViewUtil == null) {
            webViewUtil = new WebViewUtil();
        }
        return webViewUtil;
    }

    /**
     * Three views registered in the same millisecond 1000 get ids 1000, 1001 and 1002; the caller
     * must keep the id to reach the view later.
     */
    public long registWebview(WebView wv) {
        long id = System.currentTimeMillis();
        while (webViewMap.containsKey(id)) {//同一毫秒内注册的取下一个id
            id++;
        }
        webViewMap.put(id, wv);
        UtilsLog.e(TAG, "registWebview " + id);
        return id;
    }

    public void unRegistWebview(long id) {
        UtilsLog.e(TAG, "unRegistWebview " + id);
        webViewMap.remove(id);
    }

    public static final String URL_PARAMS_HXUID = "hxuid";    //环信id
    public static final String URL_PARAMS_UID = "uid";            //用户id
    public static final String URL_PARAMS_KID = "kid";            //学校id
    public static final String URL_PARAMS_CID = "cid";            //班级id
    public static final String URL_PARAMS_ROLE = "role";        //角色code
    public static final String URL_PARAMS_CLIENT = "client";    //1:android
    public static final String URL_PARAMS_APPVER = "appver";    //客户端版本
    public static final String URL_PARAMS_APPID = "appid";        //app标识
    public static final String URL_PARAMS_PRICE = "price";        //支付金额
    public static final String URL_PARAMS_ISBN = "isbn";        //条形码
    public static final String URL_PARAMS_POSTID = "postid";    //帖子id
    public static final String URL_PARAMS_EVENTID = "eventid";    //活动id

    /**
     * Built once when the class is initialised, so the uid in it is whatever AppContext returns at
     * that moment, not at later use.
     */
    public static final String URL_TEST =
            "http://192.168.0.138:8026/Square/Info?" +
                    URL_PARAMS_UID + "=" + AppContext.getInstance().getCurrentUid() + "&" +
                    URL_PARAMS_CLIENT + "=1" + "&" +
                    URL_PARAMS_APPVER + "=1.0" + "&" +
                    "themeid" + "=14";

    /**
     * Caller entries are replaced first, so a caller value wins over a built-in of the same name:
     * {uid} with map uid=7 becomes 7 before the built-in uid pass sees it. Map values must be
     * non-null, since String.replace rejects a null replacement.
     */
    public String handleUrl(String oldUrl, Map<String, String> paramsKeyHashMap) {
        UtilsLog.e("handleUrl", "oldUrl = " + oldUrl);
        // The stored account supplies kid, cid, role and the uid behind hxuid and the signature,
        // while uid itself comes from AppContext.
        Account account = SharedPreferencesHelper.getAccount();

        if (paramsKeyHashMap != null) {
            Set<String> set = paramsKeyHashMap.keySet();
            for (String setValue : set) {
                String putValue = paramsKeyHashMap.get(setValue);
                oldUrl = oldUrl.replace("[" + setValue + "]", putValue).replace("{" + setValue + "}", putValue);
            }
        }

        String newUrl = oldUrl.replace("{" + URL_PARAMS_CLIENT + "}", "1").replace("[" + URL_PARAMS_CLIENT + "]", "1")
                .replace("{" + URL_PARAMS_APPVER + "}", AppUtils.getVersionName()).replace("[" + URL_PARAMS_APPVER + "]", AppUtils.getVersionName())
                .replace("{" + URL_PARAMS_APPID + "}", "ieepjz").replace("[" + URL_PARAMS_APPID + "]", "ieepjz")
                .replace("{" + URL_PARAMS_UID + "}", AppContext.getInstance().getCurrentUid() + "").replace("[" + URL_PARAMS_UID + "]", AppContext.getInstance().getCurrentUid() + "")
                .replace("{" + URL_PARAMS_KID + "}", account.getKid() + "").replace("[" + URL_PARAMS_KID + "]", account.getKid() + "")
                .replace("{" + URL_PARAMS_CID + "}", account.getCid() + "").replace("[" + URL_PARAMS_CID + "]", account.getCid() + "")
                .replace("{" + URL_PARAMS_HXUID + "}", account.getUid() + "a0").replace("[" + URL_PARAMS_HXUID + "]", account.getUid() + "a0")//环信id为uid+a0
                .replace("{" + URL_PARAMS_ROLE + "}", account.getRole() + "").replace("[" + URL_PARAMS_ROLE + "]", account.getRole() + "");
        // The signature is the account uid joined to a fixed suffix and hashed with
        // AppUtils.getShaMD5; it fills both the secret and ieep_secret placeholders.
        String secret = account.getUid() + "YOUR_SECRET_SALT";
        secret = AppUtils.getShaMD5(secret);
        newUrl = newUrl.replace("{secret}", secret).replace("[secret]", secret);
        newUrl = newUrl.replace("{ieep_secret}", secret).replace("[ieep_secret]", secret);
        // Guarantees an ieep_secret parameter: a URL with no query gets ?ieep_secret=S, one with a
        // query but no ieep_secret= gets &ieep_secret=S, e.g. /p?a=1 becomes /p?a=1&ieep_secret=S;
        // after the first append the second check no longer matches.
        if (!newUrl.contains("?")) {
            newUrl += "?ieep_secret=" + secret;
        }
        if (!newUrl.contains("ieep_secret=")) {
            newUrl += "&ieep_secret=" + secret;
        }

        // 日志中不输出签名
        UtilsLog.e("handleUrl", "newUrl = " + newUrl.replace(secret, "***"));
        return newUrl;
    }

    public void openWebBrowser(Context context, String url, Map<String, String> paramsKeyHashMap) {
        url = handleUrl(url, paramsKeyHashMap);
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Builds a javascript: URL calling functionName with each param as a single-quoted escaped
     * string, then loads it through post, which runs it on the view's UI thread. For trigger with
     * params pay and abc the URL is javascript:trigger('pay','abc'); a null param becomes the text
     * null via String.valueOf.
     */
    private void JSCallBack(final long id, String functionName, List<String> params) {
        StringBuilder sb = new StringBuilder("javascript:" + functionName + "(");
        for (int i = 0; i < params.size(); i++) {
            sb.append("'" + escapeJsString(String.valueOf(params.get(i))) + "'");
            if (i != params.size() - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        UtilsLog.e(TAG, "JSCallBack " + "(id = " + id + ")" + sb.toString());
        webViewMap.get(id).post(new Runnable() {
            @Override
            public void run() {
                webViewMap.get(id).loadUrl(sb.toString());
            }
        });
    }

    /**
     * Keeps ASCII letters, digits, space, underscore, hyphen, dot and comma, and writes every
     * other char as a backslash-u escape with four lowercase hex digits, so quotes, backslashes
     * and line breaks cannot end the quoted literal.
     */
    private static String escapeJsString(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',') {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    /**
     * Calls the page's trigger function with action first and payParam second; viewId must still
     * be registered.
     */
    public void handleLocalJS(long viewId, String action, String payParam) {
        String functionName = "trigger";
        ArrayList<String> params = new ArrayList<String>();
        params.add(action);
        params.add(payParam);
        this.JSCallBack(viewId, functionName, params);
    }
}
