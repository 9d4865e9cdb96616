// Stand-in for xUtils 2's HttpRequest (not served by any registry): holds the HttpMethod enum that
// HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
