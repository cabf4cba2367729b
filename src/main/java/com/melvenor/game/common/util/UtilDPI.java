package com.melvenor.game.common.util;

import android.content.Context;

/**
 * dp 与像素换算、屏幕尺寸。
 */
public class UtilDPI {

    /** dp 转为像素 */
    public static int getInt(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
