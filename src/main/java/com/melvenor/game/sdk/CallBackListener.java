package com.melvenor.game.sdk;

/**
 * 游戏回调：SDK 把结果码（如 101 初始化成功、210 登录成功）和消息交给游戏。
 */
public interface CallBackListener {

    void callBack(int code, String msg);
}
