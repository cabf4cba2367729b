/*
 * Owns one FloatingView and its window LayoutParams, and adds or removes the view through the
 * Activity's WindowManager. The isShowing flag makes show and hide repeatable: the view is never
 * added twice or removed while detached. The same LayoutParams go to FloatingView, which moves the
 * window by editing them.
 */
package com.melvenor.game.sdk.widget.floating;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.melvenor.game.common.util.UtilDPI;

/**
 * 游戏画面上的浮标窗口：通过 WindowManager 加入/移除 FloatingView。
 * 8.0 起用 TYPE_APPLICATION_OVERLAY（调用方已确认悬浮窗权限），更早的系统用随 Activity 的 TYPE_APPLICATION。
 */
public class FloatingViewWindow {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private FloatingView mFloatingView;
    private boolean isShowing;

    public FloatingViewWindow(Activity activity) {
        mWindowManager = activity.getWindowManager();
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_APPLICATION;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // 不抢游戏的焦点，浮标以外的触摸交给游戏
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.x = 0;
        // Starts on the left edge, a third of the way down; a screen 1920 pixels high puts it at y
        // 640.
        mLayoutParams.y = UtilDPI.getScreenHeight(activity) / 3;
        mFloatingView = new FloatingView(activity, mWindowManager, mLayoutParams);
    }

    public void showFloatingView() {
        // onResume 会再次调用，已显示时不重复加入
        if (isShowing) {
            return;
        }
        // WindowManager.addView throws for a view that is already attached, which the isShowing
        // guard prevents.
        mWindowManager.addView(mFloatingView, mLayoutParams);
        isShowing = true;
    }

    public void hideFloatingView() {
        if (!isShowing) {
            return;
        }
        // Removes through the same WindowManager the view was added with, and is skipped when
        // nothing is attached.
        mWindowManager.removeView(mFloatingView);
        isShowing = false;
    }

    /** 按登录数据刷新菜单项 */
    public void refItemsData() {
        // Delegates to the view, which rebuilds its whole menu from the current login data.
        mFloatingView.refItems();
    }
}
