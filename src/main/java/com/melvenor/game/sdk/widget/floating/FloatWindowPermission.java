/*
 * Asks for the overlay permission at most once at a time. If CheckAlertWindowsPermission reports
 * the permission granted, nothing happens; otherwise one FloatingDialog is shown and kept in a
 * field. Either choice closes that dialog, and only the commit choice opens the system
 * overlay-permission page for this package. The outcome is seen on a later check.
 */
package com.melvenor.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.melvenor.game.sdk.util.CheckAlertWindowsPermission;

/**
 * 悬浮窗权限：未授予时弹出 FloatingDialog，"去设置"打开系统的悬浮窗权限页。
 */
public class FloatWindowPermission {

    private static FloatWindowPermission mInstance;
    private FloatingDialog mFloatingDialog;

    public static synchronized FloatWindowPermission getInstance() {
        if (mInstance == null) {
            mInstance = new FloatWindowPermission();
        }
        return mInstance;
    }

    public void checkFloatWindowPermission(final Activity activity) {
        if (new CheckAlertWindowsPermission().isGetAlertWindowsPermission(activity)) {
            return;
        }
        // showFloatingButton 在每次 onResume 时都会再检查，已在显示时不重复弹出
        if (mFloatingDialog != null && mFloatingDialog.isShowing()) {
            return;
        }
        mFloatingDialog = new FloatingDialog(activity, new FloatingDialog.OnFloatingDialogListener() {
            @Override
            public void floatingSettingType(int settingType) {
                // Dismissed for either choice, so the isShowing guard lets a later check show a
                // fresh dialog.
                mFloatingDialog.dismiss();
                if (settingType == FloatingDialog.FLOATING_SETTING_TYPE_COMMIT) {
                    // 低于 6.0 时权限安装即授予，不会走到这里
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())));
                }
            }
        });
        mFloatingDialog.show();
    }
}
