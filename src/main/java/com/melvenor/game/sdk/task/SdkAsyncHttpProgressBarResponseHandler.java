/*
 * Adds UI to the base handler: a failure runs the base logging first and then shows a toast on the
 * given Activity, and onFinish closes the progress dialog whatever the outcome.
 */
package com.melvenor.game.sdk.task;

import android.app.Activity;

import com.melvenor.game.sdk.util.Utils;

import java.util.Map;

/**
 * 带进度框的应答处理：调用方先用 Utils.showProgress 打开进度框，请求结束时在这里关闭；
 * 网络失败时提示玩家。
 */
public abstract class SdkAsyncHttpProgressBarResponseHandler extends SdkAsyncHttpResponseHandler {

    private Activity mActivity;

    public SdkAsyncHttpProgressBarResponseHandler(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        Utils.getInstance().toast(mActivity, "网络异常，请稍后重试");
    }

    @Override
    public void onFinish() {
        // A subclass that overrides onFinish must call super, or the dialog stays open.
        Utils.getInstance().dissmissProgress();
    }
}
