/*
 * Rewrites a gateway URL so that its host name is replaced by an IP address from the HTTPDNS
 * service held by AppContext. getHttpDnsUrl returns null whenever no rewrite happens: the service
 * is not ready, no address is cached yet, or an exception occurs. detectIfProxyExist reports
 * whether an HTTP proxy host and port are both configured.
 */
package com.valvivo.ieepparent.util;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.ieepparent.common.AppContext;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkRequestUsingHttpDNS {
    private static final String TAG = "NormalScene";
    private static final String accountID = "YOUR_HTTPDNS_ACCOUNT_ID";

    /**
     * Overwritten from AppContext on every call, and read only inside getHttpDnsUrl.
     */
    private static HttpDnsService httpdns;

    public static String getHttpDnsUrl(String httpurl,Context ctx)  {
        String finalUrl = null;
        try {
            httpdns = AppContext.getInstance().getHttpdns();

            if (null == httpdns) {
                UtilsLog.e(TAG,"httpdns still init ");
            }else {
                // A malformed httpurl throws here; the catch below turns it into a null return.
                URL url = new URL(httpurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                String ip = httpdns.getIpByHostAsync("gateway.example");
                if (ip!= null){
                    finalUrl = httpurl.replaceFirst("gateway.example", ip);
                }else {
                    // After a miss, expired addresses are allowed, so a later call can get a stale
                    // address instead of null.
                    httpdns.setExpiredIPEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return finalUrl;
    }

    public static boolean detectIfProxyExist(Context context)
    {
        boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;

        // From ICE_CREAM_SANDWICH onward, the proxy is read from the JVM system properties; a
        // missing port becomes -1. Older versions use the deprecated android.net.Proxy getters.
        if (IS_ICS_OR_LATER)
        {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        }
        else
        {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }

        // Both parts are required. For example, a host set with no port gives -1, so the result is
        // false.
        return (proxyAddress != null) && (proxyPort != -1);
    }
}
