// Stand-in for lib_zxing's ZXingLibrary (not served by any registry): records the screen's density
// and size, which the scanner screen lays itself out with.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public final class ZXingLibrary {
    static float density = 1f;
    static int screenWidth;
    static int screenHeight;

    private ZXingLibrary() {
    }

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Log.i("ZXingLibrary", "display " + screenWidth + "x" + screenHeight + ", density " + density);
    }
}
