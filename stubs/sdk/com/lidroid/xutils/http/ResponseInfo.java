// Stand-in for xUtils 2's ResponseInfo (not served by any registry): the answer handed to
// RequestCallBack.onSuccess (the body as a String in result, and the HTTP status).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
