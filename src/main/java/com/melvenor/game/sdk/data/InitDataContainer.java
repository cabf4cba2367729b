/*
 * Process-wide holder for values from the SDK initialization response, filled from a UserInitRes
 * and read through getters. initData accepts writes only when the calling class lies inside the
 * SDK package, as judged by isSDKInvoke, and nothing resets the stored values afterwards.
 */
package com.melvenor.game.sdk.data;

import android.text.TextUtils;

import com.melvenor.game.sdk.data.bean.UserInitRes;

/**
 * SDK初始化接口返回数据容器
 */
public class InitDataContainer {

    //忘记密码
    private String forgotPwdUrl;

    //登陆页面标题
    private String sdkTitle;

    private String loginFbTips;

    //用户公告链接
    private String bulletinUrl;

    //用户协议
    private String userClauseUrl;

    private String simulatorRegister;


    // 标识SDK初始化接口是否成功
    private boolean isInitSuc = false;

    private InitDataContainer() {

    }

    private static InitDataContainer mInstance;

    /**
     * Creates the single instance lazily and checks again inside the class lock, so two racing
     * threads cannot both construct it.
     */
    public static InitDataContainer getInstance() {

        if (mInstance == null) {

            synchronized (InitDataContainer.class) {

                if (mInstance == null) {
                    mInstance = new InitDataContainer();
                }

            }

        }

        return mInstance;

    }

    public void initData(UserInitRes userInitRes) {
        // Calls from outside the SDK package return without changing any field, and isInitSuc
        // stays false.
        if (!isSDKInvoke()) return;

        isInitSuc = true;
        forgotPwdUrl = userInitRes.getForgotPwdUrl();
        loginFbTips = userInitRes.getLoginFbTips();
        bulletinUrl = userInitRes.getBulletinUrl();
        sdkTitle = userInitRes.getSdkTitle();
        userClauseUrl = userInitRes.getUserClauseUrl();
        simulatorRegister = userInitRes.getSimulatorRegister();
    }

    public boolean isInitSuc() {
        return isInitSuc;
    }

    // 通过异常堆栈判断调用方是否属于SDK包
    public static boolean isSDKInvoke() {
        StackTraceElement[] stackTraces = null;
        int[] ia = new int[2];
        try {
            // Reading index 4 of a two-element array always throws, and that is used only to
            // capture the current stack trace.
            int ib = ia[4];
        } catch (ArrayIndexOutOfBoundsException e) {
            stackTraces = e.getStackTrace();
        }

        // Frame 0 is this method and frame 1 its caller. When the caller is initData, frame 2 is
        // the class that called initData. An empty class name, or a trace too short to have that
        // frame, counts as an SDK caller.
        if (stackTraces != null && stackTraces.length >= 3) {
            String proxyInvoker = stackTraces[2].getClassName();
            return TextUtils.isEmpty(proxyInvoker) || proxyInvoker.startsWith("com.melvenor.game.sdk");
        }

        return true;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getUserClauseUrl() {
        return userClauseUrl;
    }

    public String getSimulatorRegister() {
        return simulatorRegister;
    }
}
