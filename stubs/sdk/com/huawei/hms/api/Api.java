// Stand-in for Huawei HMS's Api (not served by any registry): names a service (such as
// HuaweiPush.PUSH_API) that a HuaweiApiClient is built for.
package com.huawei.hms.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
