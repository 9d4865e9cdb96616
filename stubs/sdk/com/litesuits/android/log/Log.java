// Stand-in for LiteSuits' Log (not served by any registry): passes messages on to android.util.Log.
package com.litesuits.android.log;

public final class Log {
    private Log() {
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
