/*
 * Satisfies IPlatformSdkLifecycle for a channel that needs no lifecycle handling. onCreate writes
 * one info log under its tag and every other callback is empty, so forwarding lifecycle events
 * here has no effect beyond that log.
 */
package com.melvenor.game.sdk.platform.game94;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.melvenor.game.sdk.platform.IPlatformSdkLifecycle;

/**
 * 九四玩(Kyzh)渠道的生命周期实现：该渠道SDK没有生命周期接口，这里只记日志
 */
public class NFGameLifecycleImpl implements IPlatformSdkLifecycle {
    /**
     * Log tag used only by onCreate.
     */
    private static final String TAG = "lequwan_SDK";

    @Override
    public void onCreate(Activity activity, Intent intent) {
        Log.i(TAG, "lifecycle onCreate");
    }

    /**
     * The empty bodies keep no state between callbacks, so they may be called in any order and any
     * number of times.
     */
    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
