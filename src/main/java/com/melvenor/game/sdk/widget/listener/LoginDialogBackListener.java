package com.melvenor.game.sdk.widget.listener;

/**
 * 登录对话框返回键监听：isBackView 为 true 表示页面自己处理返回，对话框不关闭。
 */
public interface LoginDialogBackListener {

    /**
     * Return false to let the dialog close on back.
     */
    boolean isBackView();
}
