/*
 * Holds the fields of the SDK's user-init response, which the server fills in: game name, login
 * and floating modes, portrait and landscape splash URLs, help and agreement URLs, and texts. The
 * status and message go to BaseRes through the only constructor. Every other field is set
 * afterwards through its plain getter and setter, with no checks and no defaults.
 */
package com.melvenor.game.sdk.data.bean;

/**
 * Only the constructor supplies status and msg, so the String fields stay null and the int modes
 * stay 0 until a setter runs.
 */
public class UserInitRes extends BaseRes {

    private String gameName;
    /**
     * The int values are stored as they come; nothing in this class limits them to a range or
     * names what each value means.
     */
    private int loginMode;
    private int floatingMode;
    /** 启动图url：splash_p 竖屏，splash_h 横屏（与服务器字段同名） */
    private String splash_p;
    private String splash_h;
    /** 忘记密码url */
    private String forgotPwdUrl;
    /**
     * A text field stored as given, like the other String fields.
     */
    private String loginFbTips;
    /** 公告页url */
    private String bulletinUrl;
    private String sdkTitle;
    /** 用户协议 */
    private String userClauseUrl;
    /** 模拟器注册地址 */
    private String simulatorRegister;

    /**
     * Status and msg go only to BaseRes; this class keeps no copy of them.
     */
    public UserInitRes(int status, String msg) {
        super(status, msg);
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public int getFloatingMode() {
        return floatingMode;
    }

    public void setFloatingMode(int floatingMode) {
        this.floatingMode = floatingMode;
    }

    public String getSplash_p() {
        return splash_p;
    }

    public void setSplash_p(String splash_p) {
        this.splash_p = splash_p;
    }

    public String getSplash_h() {
        return splash_h;
    }

    public void setSplash_h(String splash_h) {
        this.splash_h = splash_h;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public void setForgotPwdUrl(String forgotPwdUrl) {
        this.forgotPwdUrl = forgotPwdUrl;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public void setLoginFbTips(String loginFbTips) {
        this.loginFbTips = loginFbTips;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public void setBulletinUrl(String bulletinUrl) {
        this.bulletinUrl = bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public void setSdkTitle(String sdkTitle) {
        this.sdkTitle = sdkTitle;
    }

    public String getUserClauseUrl() {
        return userClauseUrl;
    }

    public void setUserClauseUrl(String userClauseUrl) {
        this.userClauseUrl = userClauseUrl;
    }

    public String getSimulatorRegister() {
        return simulatorRegister;
    }

    public void setSimulatorRegister(String simulatorRegister) {
        this.simulatorRegister = simulatorRegister;
    }

    @Override
    public String toString() {
        // Only this class's own fields are printed, not BaseRes status or msg, because
        // super.toString() is not called. A null String field prints as 'null' inside the quotes.
        return "UserInitRes{" +
                "gameName='" + gameName + '\'' +
                ", loginMode=" + loginMode +
                ", floatingMode=" + floatingMode +
                ", splash_p='" + splash_p + '\'' +
                ", splash_h='" + splash_h + '\'' +
                ", forgotPwdUrl='" + forgotPwdUrl + '\'' +
                ", loginFbTips='" + loginFbTips + '\'' +
                ", bulletinUrl='" + bulletinUrl + '\'' +
                ", sdkTitle='" + sdkTitle + '\'' +
                ", userClauseUrl='" + userClauseUrl + '\'' +
                ", simulatorRegister='" + simulatorRegister + '\'' +
                '}';
    }
}
