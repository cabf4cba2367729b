/*
 * Reads and writes single boolean or string values in its own preferences file. The typed accessor
 * is chosen by the runtime type of the default when reading and of the value when writing. Any
 * non-Boolean is cast to String, so a null default or value takes the string path and other types
 * throw ClassCastException.
 */
package com.melvenor.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的 SharedPreferences 读写（布尔或字符串），类型由默认值（读）或值本身（写）决定。
 */
public class XPreferenceUtil {

    private static final String PREF_NAME = "melvenor_x_preference";

    public static Object getPreference(Context context, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        }
        return sp.getString(key, (String) defValue);
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
