/*
 * Process-wide holder for the screen size in pixels. Both values stay 0 until setScreenSize is
 * called, and TablineUtil reads screenWidth from it.
 */
package com.valvivo.ieepparent.util;

/**
 * ScreenSizeHolder
 * 功能：保存屏幕尺寸
 */

public class ScreenSizeHolder {
    public static int screenWidth;
    public static int screenHeight;

    public static void setScreenSize(int screenWidth, int screenHeight) {
        ScreenSizeHolder.screenWidth = screenWidth;
        ScreenSizeHolder.screenHeight = screenHeight;
    }
}
