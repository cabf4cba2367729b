/*
 * Shows the user agreement in a WebView inside a fixed-size dialog, loading the URL held by
 * InitDataContainer. When SdkData.authWindowsFlag equals 1, the cancel icon is hidden and its
 * click handler also refuses to close the dialog.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melvenor.game.common.util.UtilDPI;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.data.InitDataContainer;
import com.melvenor.game.sdk.util.data.SdkData;

public class UserClauseDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private WebView clauseWebView;
    private ImageView ivCancel;

    public UserClauseDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("nzw_dialog_login"));
        mActivity = activity;
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        View mMainRootView = View.inflate(mActivity, UtilResources.getLayoutId("melvenor_br_clause_web_view"), null);
        setContentView(mMainRootView);
        // The window size is given in dp and converted to pixels, so the 400 by 380 dp dialog
        // scales with screen density.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = UtilDPI.dpToPx(mActivity, 400);
        layoutParams.height = UtilDPI.dpToPx(mActivity, 380);
        this.getWindow().setAttributes(layoutParams);

        this.ivCancel = (ImageView) findViewById(UtilResources.getId("br_cancel"));
        this.ivCancel.setOnClickListener(this);
        this.clauseWebView = (WebView) findViewById(UtilResources.getId("br_clause_web_view"));
        this.clauseWebView.loadUrl(InitDataContainer.getInstance().getUserClauseUrl());
        // The flag is read once here, when the dialog is built; later changes to it do not bring
        // the icon back.
        if(SdkData.authWindowsFlag == 1){
            this.ivCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == this.ivCancel){
            // The flag is checked again at tap time, so the icon cannot close the dialog while the
            // flag is 1, even if the icon is visible.
            if(SdkData.authWindowsFlag == 1){
                return;
            }
            cancel();
        }
    }
}
