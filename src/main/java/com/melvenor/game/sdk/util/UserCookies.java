/*
 * Keeps the logged-in account, its stored password and per-type "don't show again" flags for tip
 * dialogs in one private preferences file. Login state comes only from the account value, so
 * saveUserInfo and clearUserInfo decide what isLogin returns, while pwdChange replaces only the
 * password. Every write uses apply, so it reaches disk later but is visible to reads of the same
 * preferences at once.
 */
package com.melvenor.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 当前登录会话（账号、本机加密的密码）与提示框“不再提示”选项，保存在 SharedPreferences
 */
public class UserCookies {

    private static final String PREFS_NAME = "melvenor_user_cookies";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PWD = "pwd";
    /**
     * Only a prefix: the dialog type number is appended, so type 3 is stored under
     * "not_show_tips_3".
     */
    private static final String KEY_NOT_SHOW_TIPS = "not_show_tips_";

    private SharedPreferences mPreferences;

    private UserCookies(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // SharedPreferences 由系统缓存，每次按传入的 Context 取即可
    public static UserCookies getInstance(Context context) {
        return new UserCookies(context);
    }

    /**
     * 登录成功后保存会话
     *
     * @param account 账号
     * @param pwd     用 MD5Encode.authEncode(密码, 设备ID) 加密后的密码，渠道登录时为空
     */
    public void saveUserInfo(String account, String pwd) {
        mPreferences.edit().putString(KEY_ACCOUNT, account).putString(KEY_PWD, pwd).apply();
    }

    public boolean isLogin() {
        // Only the account counts, so saving an empty account reads as logged out even when a
        // password is kept.
        return !TextUtils.isEmpty(getAccount());
    }

    public String getAccount() {
        return mPreferences.getString(KEY_ACCOUNT, "");
    }

    public String getPwd() {
        return mPreferences.getString(KEY_PWD, "");
    }

    public void pwdChange(String pwd) {
        mPreferences.edit().putString(KEY_PWD, pwd).apply();
    }

    public void clearUserInfo() {
        mPreferences.edit().remove(KEY_ACCOUNT).remove(KEY_PWD).apply();
    }

    public boolean isNotShowTipsDialog(int type) {
        return mPreferences.getBoolean(KEY_NOT_SHOW_TIPS + type, false);
    }

    public void setNotShowTipsDialog(int type, boolean isNotShow) {
        mPreferences.edit().putBoolean(KEY_NOT_SHOW_TIPS + type, isNotShow).apply();
    }
}
