/*
 * Wires up shared services when the app starts by storing the Application in a static field and
 * then initializing the Volley singleton, the global crash handler and the GameAutoSdkPlugin, in
 * that order.
 */
package com.melvenor.game.sdk.util;

import android.app.Application;

import com.melvenor.game.common.VolleySingleton;
import com.melvenor.game.sdk.autosdf.GameAutoSdkPlugin;
import com.melvenor.game.sdk.crash.CrashHandler;

public final class SboRanApplicationUtils {

    public static Application application;

    public static void onCreate(Application application){
        // The static field is assigned before any initializer runs, so code reached during those
        // calls can already read it.
        SboRanApplicationUtils.application=application;

        //初始化Volley单例
        VolleySingleton.initialize(application);

        //初始化全局CrashHandler 全局的崩溃捕获
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(application);

        //初始化GameAutoSdkPlugin
        GameAutoSdkPlugin.getInstance().init(application);
    }

}
