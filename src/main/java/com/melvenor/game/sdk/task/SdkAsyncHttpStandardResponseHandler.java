package com.melvenor.game.sdk.task;

/**
 * 标准应答处理：不带任何界面，进度框与失败提示都由调用方自己处理。
 */
public abstract class SdkAsyncHttpStandardResponseHandler extends SdkAsyncHttpResponseHandler {
}
