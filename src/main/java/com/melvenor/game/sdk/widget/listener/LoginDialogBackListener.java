package com.melvenor.game.sdk.widget.listener;

/**
 * 登录对话框返回键监听：isBackView 为 true 表示可以返回（关闭）。
 */
public interface LoginDialogBackListener {

    boolean isBackView();
}
