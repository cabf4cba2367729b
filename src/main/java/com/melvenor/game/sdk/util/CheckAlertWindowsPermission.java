/*
 * Returns whether the app may draw overlay windows, reading the live setting on API 23 and above
 * and returning true below that.
 */
package com.melvenor.game.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限检查：6.0 及以上看 Settings.canDrawOverlays，更低版本安装时即已授予。
 */
public class CheckAlertWindowsPermission {

    public boolean isGetAlertWindowsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
