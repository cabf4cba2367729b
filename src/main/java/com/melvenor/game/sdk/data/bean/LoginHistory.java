/*
 * Holds one history row, passed in whole to the constructor with historyId first and lastLoginTime
 * kept as a string.
 */
package com.melvenor.game.sdk.data.bean;

/**
 * 登录历史记录：login_history 表的一行（id, uid, account, password, p2, game_name, last_login_time）。
 */
public class LoginHistory {

    private int historyId;
    private String uid;
    private String account;
    private String password;
    private String p2;
    private String gameName;
    private String lastLoginTime;

    public LoginHistory(int historyId, String uid, String account, String password, String p2,
                        String gameName, String lastLoginTime) {
        this.historyId = historyId;
        this.uid = uid;
        this.account = account;
        this.password = password;
        this.p2 = p2;
        this.gameName = gameName;
        this.lastLoginTime = lastLoginTime;
    }

    public int getHistoryId() {
        return historyId;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The only setter: after construction only the password can change, and every other value
     * stays as it was given.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getP2() {
        return p2;
    }

    public String getGameName() {
        return gameName;
    }
}
