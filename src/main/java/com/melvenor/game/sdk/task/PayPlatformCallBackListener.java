package com.melvenor.game.sdk.task;

/**
 * 支付宝支付结果回调：1 成功(msg=订单号)，2 取消，3 失败
 */
public interface PayPlatformCallBackListener {

    /**
     * Alipay invokes this on the main thread.
     */
    void callBack(int code, String msg);
}
