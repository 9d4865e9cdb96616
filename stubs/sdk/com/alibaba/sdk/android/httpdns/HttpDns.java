// Stand-in for Alibaba HTTPDNS's HttpDns (not served by any registry): gives the one
// HttpDnsService, which resolves hosts asynchronously with the system resolver and caches the
// addresses for 60 seconds.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class HttpDns {
    private static final String TAG = "HttpDns";
    /**
     * Every answer gets this fixed 60-second lifetime in this stub, whereas the HTTPDNS service
     * gives each answer the TTL that its server returns.
     */
    private static final long TTL_MS = 60 * 1000L;

    private static Service service;

    private HttpDns() {
    }

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            Log.i(TAG, "service for account " + accountId);
            service = new Service();
        }
        return service;
    }

    private static final class Service implements HttpDnsService {
        private final Map<String, Entry> cache = new ConcurrentHashMap<String, Entry>();
        private final Set<String> resolving = Collections.synchronizedSet(new HashSet<String>());
        private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "HttpDns-resolver");
                thread.setDaemon(true);
                return thread;
            }
        });
        private volatile boolean expiredIpEnabled;

        @Override
        public String getIpByHostAsync(String host) {
            if (host == null || host.length() == 0) {
                return null;
            }
            Entry entry = cache.get(host);
            boolean fresh = entry != null && SystemClock.elapsedRealtime() < entry.expiresAt;
            if (!fresh) {
                resolveInBackground(host);
            }
            if (entry != null && (fresh || expiredIpEnabled)) {
                return entry.ip;
            }
            return null;
        }

        @Override
        public void setExpiredIPEnabled(boolean enabled) {
            expiredIpEnabled = enabled;
        }

        private void resolveInBackground(final String host) {
            if (!resolving.add(host)) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This goes through the system resolver and local DNS, unlike the real
                        // HTTPDNS service, which asks its own servers over HTTP.
                        InetAddress[] addresses = InetAddress.getAllByName(host);
                        InetAddress chosen = addresses[0];
                        for (InetAddress address : addresses) {
                            if (address instanceof Inet4Address) {
                                chosen = address;
                                break;
                            }
                        }
                        cache.put(host, new Entry(chosen.getHostAddress(), SystemClock.elapsedRealtime() + TTL_MS));
                    } catch (UnknownHostException e) {
                        Log.w(TAG, "cannot resolve " + host + ": " + e.getMessage());
                    } catch (RuntimeException e) {
                        Log.w(TAG, "cannot resolve " + host, e);
                    } finally {
                        resolving.remove(host);
                    }
                }
            });
        }
    }

    private static final class Entry {
        final String ip;
        final long expiresAt;

        Entry(String ip, long expiresAt) {
            this.ip = ip;
            this.expiresAt = expiresAt;
        }
    }
}
