// Stand-in for UMeng share's UMImage (not served by any registry): an image from the app's
// resources, used as a shared link's thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "UMImage{" + context.getPackageName() + ":0x" + Integer.toHexString(resId) + "}";
    }
}
