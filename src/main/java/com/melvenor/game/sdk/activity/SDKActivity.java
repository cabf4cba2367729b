/*
 * Single host activity whose intent extras decide what it shows. KEY_POSITION 1 opens the login
 * home dialog, 2 opens a payment screen, and 4 loads a page in a CommonWebView; any other value
 * leaves the activity empty. Only the web page case keeps its view in a field, and
 * onActivityResult hands returned results to that view.
 */
package com.melvenor.game.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.melvenor.game.common.util.UtilDPI;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.view.CommonWebView;
import com.melvenor.game.sdk.view.center.LoginHomeDialog;
import com.melvenor.game.sdk.view.pay.PayGameUserEnterView;
import com.melvenor.game.sdk.view.pay.PayWebView;
import com.melvenor.game.sdk.widget.SdkDialog;

/***
 * SDK公用activity
 */
public class SDKActivity extends Activity {

    /**
     * 网页地址参数键
     */
    public static final String INTENT_KEY_WEB_VIEW_URL = "intent_key_web_view_url";

    private CommonWebView mCommonWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle paramBundle = getIntent().getExtras();

        // A missing key reads as 0, which falls to the default branch and shows nothing.
        int keyPosition = paramBundle.getInt("KEY_POSITION");
        switch (keyPosition) {
            case 1:// 个人中心

                new LoginHomeDialog(this, paramBundle.getBoolean("KEY_IS_NOT_AUTO_LOGIN")).show();

                break;

            case 2:// 充值

                // An absent or non-positive KEY_MONEY (getFloat returns 0 when the key is missing)
                // opens a dialog where the user enters details. A positive amount, for example
                // 6.0, goes straight to the portrait payment web view.
                if (paramBundle.getFloat("KEY_MONEY") <= 0) {
                    SdkDialog dialog = new SdkDialog(this, UtilResources.getStyleId( "nzw_dialog_login"));
                    PayGameUserEnterView rechargeUserEnterView = new PayGameUserEnterView(this, dialog, paramBundle);
                    dialog.setContentView(rechargeUserEnterView);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // The width is applied after show(); 460 dp is converted to pixels for the
                    // current screen density.
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = UtilDPI.dpToPx(this, 460);
                    dialog.getWindow().setAttributes(params);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                    PayWebView payWebView = new PayWebView(this, paramBundle);
                    this.setContentView(payWebView);
                }
                break;

            case 4:// 网页

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                this.setContentView(mCommonWebView = new CommonWebView(this, paramBundle.getString(INTENT_KEY_WEB_VIEW_URL)));

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null unless case 4 ran, so results that reach the other screens are dropped.
        if (mCommonWebView != null) {
            mCommonWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
