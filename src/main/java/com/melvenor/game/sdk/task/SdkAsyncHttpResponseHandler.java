/*
 * Base for request callbacks: subclasses must implement onSuccess, while onFailure only logs the
 * status and error, and onFinish does nothing unless overridden.
 */
package com.melvenor.game.sdk.task;

import android.util.Log;

import com.melvenor.game.sdk.GameSdkManager;

import java.util.Map;

/**
 * 接收 TwitterRestClient.post 的应答（均在主线程回调）：有 HTTP 应答时 onSuccess（状态码由调用方自行判断），
 * 网络异常时 onFailure，最后总是 onFinish。
 */
public abstract class SdkAsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
        Log.e(GameSdkManager.SboRanSdkTag, "request failed, status " + statusCode, error);
    }

    public void onFinish() {
    }
}
