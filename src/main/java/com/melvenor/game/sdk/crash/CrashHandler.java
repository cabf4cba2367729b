/*
 * Installs itself as the default uncaught-exception handler, remembering the previous one. On a
 * crash it logs the exception under the SDK tag and then passes it on.
 */
package com.melvenor.game.sdk.crash;

import android.content.Context;
import android.util.Log;

import com.melvenor.game.sdk.GameSdkManager;

/**
 * 全局崩溃捕获：记录未捕获的异常，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler mInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Created lazily; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        // 重复 init 时不能把自己当成原处理器，否则会无限递归
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(GameSdkManager.SboRanSdkTag, "CrashHandler uncaught exception in " + thread.getName(), ex);
        // With no previous handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
