/*
 * Converts dp to pixels with the display density, and gives the screen's short and long sides
 * whatever the orientation.
 */
package com.melvenor.game.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp 与像素换算、屏幕尺寸。
 */
public class UtilDPI {

    /** dp 转为像素 */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5, which
        // gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 竖屏时的宽（短边）：FloatingOnTouchListener 横屏时以 getScreenHeight（长边）为横向范围 */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** 竖屏时的高（长边） */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }
}
