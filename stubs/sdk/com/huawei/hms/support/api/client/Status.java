// Stand-in for Huawei HMS's Status (not served by any registry): the outcome of an HMS call
// (code 0 = success).
package com.huawei.hms.support.api.client;

public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
