/*
 * Moves a tab underline to a fraction of the screen width, either animated or directly. Each
 * instance keeps the last offset it used, so the next animation starts where the line was left.
 * Both methods update that offset, which lets the two be mixed.
 */
package com.valvivo.ieepparent.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.valvivo.core.log.UtilsLog;

/**
 * TablineUtil
 * 功能：tabline帮助类
 */

public class TablineUtil {
    private static final String TAG = "TablineUtil";

    private float lastTabLeft = 0f;

    public void setTablineMargin(View tabLine, float percent) {
        // For example, with screenWidth 1080 and percent 0.25 the target is 270 px. If
        // ScreenSizeHolder was never set, every target is 0.
        float currentTabLeft = ScreenSizeHolder.screenWidth * percent;
        UtilsLog.e(TAG, "setTablineMargin,margin from self = " + currentTabLeft);
        TranslateAnimation translateAnimation = new TranslateAnimation(lastTabLeft, currentTabLeft, 0, 0);
        translateAnimation.setDuration(200);
        // A TranslateAnimation moves only the drawing, not the view's layout position. fillAfter
        // keeps the line drawn at its end point after the 200 ms run.
        translateAnimation.setFillAfter(true);
        tabLine.startAnimation(translateAnimation);
        lastTabLeft = currentTabLeft;
    }

    public void setTablineMarginNoAnimate(View tabLine, float percent) {
        float currentTabLeft = ScreenSizeHolder.screenWidth * percent;
        UtilsLog.e(TAG, "setTablineMargin,margin from self = " + currentTabLeft);
        // The offset is cut to whole pixels before setX, while lastTabLeft keeps the exact float.
        tabLine.setX((int) currentTabLeft);
        lastTabLeft = currentTabLeft;
    }
}
