/*
 * Hands every WebView download URL to the system as an ACTION_VIEW intent, so whichever app
 * handles that URL does the download. The user agent, mime type and length are not passed on.
 */
package com.melvenor.game.sdk.view.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载链接交给系统浏览器处理。
 */
public class BoRanWebViewDownLoadListener implements DownloadListener {

    private Activity mActivity;

    public BoRanWebViewDownLoadListener(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
