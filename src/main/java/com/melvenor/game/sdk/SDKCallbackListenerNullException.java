/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.melvenor.game.sdk;

/**
 * 游戏调用 SDK 接口时没有传回调侦听器（或必需参数）时抛出。
 */
public class SDKCallbackListenerNullException extends Exception {

    public SDKCallbackListenerNullException(String msg) {
        super(msg);
    }
}
