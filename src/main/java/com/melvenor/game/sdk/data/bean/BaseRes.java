/*
 * Fixed at construction; any status other than 1, such as 0 or 2, makes isSuccess false.
 */
package com.melvenor.game.sdk.data.bean;

/**
 * 服务器应答的公共部分：status（1 = 成功）和 msg。
 */
public class BaseRes {

    private int status;
    private String msg;

    public BaseRes(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return status == 1;
    }
}
