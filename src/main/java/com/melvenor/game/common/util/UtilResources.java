/*
 * Resolves resource names to ids with Resources.getIdentifier in the app's own package, using a
 * context stored once.
 */
package com.melvenor.game.common.util;

import android.content.Context;

/**
 * 按名称查找应用包内的资源 id（不使用 R 类），使用前先 initResourcesContext。
 */
public class UtilResources {

    private static Context sContext;

    public static void initResourcesContext(Context context) {
        // Keeps the application context, so no activity is held after it ends.
        sContext = context.getApplicationContext();
    }

    public static void destroy() {
        // After destroy, every getter throws NullPointerException until initResourcesContext runs
        // again.
        sContext = null;
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    private static int getIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }
}
