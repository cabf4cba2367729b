package com.melvenor.game.sdk.view.center;

/**
 * 登录方式切换：子页面通知 LoginHomeDialog 切换到 loginMode（LoginHomeDialog.LOGIN_TYPE_*）。
 */
public interface OnLoginTypeListener {

    /**
     * loginMode is one of LoginHomeDialog.LOGIN_TYPE_*; the implementer performs the switch.
     */
    void onLoginClickListener(int loginMode);
}
