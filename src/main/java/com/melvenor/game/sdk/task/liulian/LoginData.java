/*
 * Immutable holder for one login result; its fields are package-private, so LoginComplete reads
 * them directly without getters.
 */
package com.melvenor.game.sdk.task.liulian;

/**
 * 一次登录成功的结果，交给 LoginComplete 保存（pwd 为明文密码，渠道登录时为空）
 */
public class LoginData {

    final String userId;
    final String account;
    final String pwd;
    final String gameName;
    final String token;
    final boolean isBindPhone;

    /**
     * No argument is checked here; LoginComplete treats a null or empty pwd as no password.
     */
    public LoginData(String userId, String account, String pwd, String gameName, String token, boolean isBindPhone) {
        this.userId = userId;
        this.account = account;
        this.pwd = pwd;
        this.gameName = gameName;
        this.token = token;
        this.isBindPhone = isBindPhone;
    }
}
