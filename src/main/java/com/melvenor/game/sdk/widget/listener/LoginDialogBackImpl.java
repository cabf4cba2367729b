/*
 * Implements the back-view check for a login dialog by testing only whether a dialog reference was
 * given at construction.
 */
package com.melvenor.game.sdk.widget.listener;

import com.melvenor.game.sdk.view.user.LoginMainDialog;

public class LoginDialogBackImpl implements LoginDialogBackListener {

    private LoginMainDialog mLoginMainDialog;

    public LoginDialogBackImpl(LoginMainDialog loginMainDialog){
        mLoginMainDialog = loginMainDialog;
    }

    @Override
    public boolean isBackView() {
        // A null constructor argument gives true; any non-null dialog always gives false, whatever
        // its state, because the field is never reassigned.
        if(mLoginMainDialog == null){
            return true;
        }
        return false;
    }
}
