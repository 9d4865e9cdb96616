// Stand-in for Huawei HMS's ConnectionResult (not served by any registry): why a HuaweiApiClient
// could not connect.
package com.huawei.hms.api;

public final class ConnectionResult {
    /** The phone has no HMS service (it is not a Huawei or Honor phone). */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
