/*
 * Stores SDK-wide settings in their own preferences file: one splash image URL for each screen
 * orientation and, per account, the day a real-name prompt was last shown. One process-wide
 * instance wraps the application context's preferences, so the first caller's Context only
 * supplies that.
 */
package com.melvenor.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 的本地设置：开屏图片地址（竖屏 / 横屏）和每日实名提示记录。
 */
public class UtilSharedPreferences {

    private static final String PREF_NAME = "melvenor_sdk_preferences";
    private static final String KEY_SPLASH_P = "splash_pic_url_p";
    private static final String KEY_SPLASH_H = "splash_pic_url_h";
    /**
     * Only a prefix: the account name is appended, so each account keeps its own last-prompt day.
     */
    private static final String KEY_DAY_IDENTIFY_NOTIFY = "day_identify_notify_";

    private static UtilSharedPreferences mInstance;
    private SharedPreferences mPreferences;

    private UtilSharedPreferences(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UtilSharedPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UtilSharedPreferences(context);
        }
        return mInstance;
    }

    public String getSplashPicUrl(boolean isPortrait) {
        return mPreferences.getString(isPortrait ? KEY_SPLASH_P : KEY_SPLASH_H, "");
    }

    public void setSplashPicUrl(boolean isPortrait, String url) {
        mPreferences.edit().putString(isPortrait ? KEY_SPLASH_P : KEY_SPLASH_H, url).apply();
    }

    /** 记下该账号今天（yyyyMMdd）已经提示过实名认证 */
    public void saveDayIdentifyNotify(String account) {
        // Formatted in the device's default time zone as an eight-digit day string; a second call
        // on the same day writes the same value again.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        mPreferences.edit().putString(KEY_DAY_IDENTIFY_NOTIFY + account, today).apply();
    }
}
