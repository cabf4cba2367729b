/*
 * Passes web file inputs to the system chooser: onShowFileChooser keeps the page's callback and
 * starts the chooser for a result. The hosting Activity must forward its onActivityResult here so
 * the picked Uris reach the page. At most one callback is pending, and each is answered once, with
 * a result or with null.
 */
package com.melvenor.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * SDK 网页的 WebChromeClient：网页选择文件（<input type="file">）时打开系统选择器，
 * 结果经 Activity.onActivityResult -> onActivityResult 交回网页。
 */
public class BoRanWebChromeClient extends WebChromeClient {

    private static final int REQUEST_CODE_FILE_CHOOSER = 10100;

    private Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;

    public BoRanWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // 上一次选择未完成时先结束它，否则网页不会再次发起选择
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            // When no app can handle the chooser intent, the page gets null at once, and false
            // tells the WebView that no chooser was shown.
            mActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, and any result that arrives after the callback was already
        // answered.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        // Cleared so that a repeated result cannot answer the page twice.
        mFilePathCallback = null;
    }
}
