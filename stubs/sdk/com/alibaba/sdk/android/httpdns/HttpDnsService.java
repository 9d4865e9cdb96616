// Stand-in for Alibaba HTTPDNS's HttpDnsService (not served by any registry): host-to-IP lookups
// that never block the caller.
package com.alibaba.sdk.android.httpdns;

public interface HttpDnsService {
    /**
     * The host's cached address when one was resolved and is still fresh (or stale ones are
     * allowed); otherwise starts a resolution in the background and returns null.
     */
    String getIpByHostAsync(String host);

    /** Whether getIpByHostAsync may return an address whose time to live has passed. */
    void setExpiredIPEnabled(boolean enabled);
}
