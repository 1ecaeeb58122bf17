/*
 * Reads the screen width and height in pixels from the application's display metrics, so no
 * activity is needed. The values follow the current orientation and swap when the device rotates.
 */
package com.lorvitor.teacher.utils;

import android.util.DisplayMetrics;

import com.lorvitor.teacher.GrainApplication;

/**
 * 获取屏幕信息
 */
public class ScreenUtil {

    public static int getWidth() {
        DisplayMetrics dm = GrainApplication.getInstance().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;// 获取分辨率宽度
        return screenWidth;
    }

    public static int getHeight() {
        DisplayMetrics dm = GrainApplication.getInstance().getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;// 获取分辨率高度
        return screenHeight;
    }
}
