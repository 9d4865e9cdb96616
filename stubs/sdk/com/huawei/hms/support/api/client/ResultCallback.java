// Stand-in for Huawei HMS's ResultCallback (not served by any registry): receives a PendingResult's
// result on the main thread.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
