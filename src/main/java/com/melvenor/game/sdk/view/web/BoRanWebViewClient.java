/*
 * Routes navigation in the SDK's web pages: http and https stay in this WebView, and any other
 * scheme goes to the system as ACTION_VIEW, with a toast when no app accepts it. The two flags set
 * at construction drive the load hooks. With isShowProgress, the shared waiting dialog shows on
 * each page start and closes on finish. With isFinishOnError, a main-page error closes the
 * Activity.
 */
package com.melvenor.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.util.Utils;

/**
 * SDK 网页的 WebViewClient：http(s) 在本 WebView 中打开，其它协议（weixin://、alipays://、tel: 等）交给系统。
 * isShowProgress：页面加载时显示等待框（网页页 true）；
 * isFinishOnError：主页面加载失败时提示并关闭 Activity（网页页 true；支付页 false，支付结果须由网页回调给游戏）。
 */
public class BoRanWebViewClient extends WebViewClient {

    private Activity mActivity;
    private boolean isShowProgress;
    private boolean isFinishOnError;

    public BoRanWebViewClient(Activity activity, boolean isShowProgress, boolean isFinishOnError) {
        this.mActivity = activity;
        this.isShowProgress = isShowProgress;
        this.isFinishOnError = isFinishOnError;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Utils.getInstance().toast(mActivity, "未安装相应的应用");
        }
        // Returning true stops the WebView from trying to load the scheme itself, even when no app
        // was found.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (isShowProgress) {
            // Goes through Utils' single dialog, so a redirect that starts a new page replaces the
            // dialog rather than stacking a second one.
            Utils.getInstance().showProgress(mActivity, "加载中...");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (isShowProgress) {
            Utils.getInstance().dissmissProgress();
        }
    }

    // 只在主页面加载失败时回调
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.i(GameSdkManager.SboRanSdkTag, "网页加载失败：" + errorCode + " " + description + " " + failingUrl);
        if (isFinishOnError) {
            if (isShowProgress) {
                // The dialog is closed before finish so it is not left showing over an Activity
                // that is closing.
                Utils.getInstance().dissmissProgress();
            }
            Utils.getInstance().toast(mActivity, "网页加载失败，请检查网络");
            mActivity.finish();
        }
    }
}
