// Stand-in for Huawei HMS's TokenResult (not served by any registry): the status of a push token
// request and, on success, the token.
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Status;

public final class TokenResult {
    private final Status status;
    private final String token;

    TokenResult(Status status, String token) {
        this.status = status;
        this.token = token;
    }

    public Status getStatus() {
        return status;
    }

    /** The push token, or null when the request failed. */
    public String getToken() {
        return token;
    }
}
