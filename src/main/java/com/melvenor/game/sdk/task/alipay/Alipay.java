/*
 * Starts an Alipay payment. doAlipay builds the order string from the order number, title, amount
 * and a notify URL read from LoginDataContainer. It runs the blocking payV2 call on a new thread,
 * then posts the result back to the main thread and maps its resultStatus to listener codes.
 */
package com.melvenor.game.sdk.task.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.task.PayPlatformCallBackListener;

import java.util.Map;

/**
 * 支付宝支付：调起支付宝SDK，把结果交给监听器（1 成功 msg=订单号，2 取消，3 失败）
 */
public class Alipay {

    private Activity mActivity;

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param type 1 充值云币（云币回调地址），2 游戏充值（游戏回调地址）
     */
    public void doAlipay(String title, String amount, final String orderNum, int type, final PayPlatformCallBackListener listener) {
        // Any type other than 1 falls back to the game notify URL.
        String notifyUrl = type == 1 ? LoginDataContainer.getInstance().getAliPayCoinNotifyUrl()
                : LoginDataContainer.getInstance().getAliPayNotifyUrl();
        // Values are placed between double quotes as given, e.g. order A1, title Gem and amount 6
        // give out_trade_no="A1"&subject="Gem"&total_fee="6"&notify_url="..."; quotes inside a
        // value are not escaped.
        final String orderInfo = "out_trade_no=\"" + orderNum + "\"&subject=\"" + title + "\"&total_fee=\"" + amount
                + "\"&notify_url=\"" + notifyUrl + "\"";
        // 支付宝SDK要求在子线程调用，结果回到主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passing true lets the SDK show its own loading UI while the payment runs.
                final Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String resultStatus = result.get("resultStatus");
                        Log.i(GameSdkManager.SboRanSdkTag, "支付宝支付结果：" + resultStatus);
                        if ("9000".equals(resultStatus)) {
                            listener.callBack(1, orderNum);
                        } else if ("6001".equals(resultStatus)) {
                            listener.callBack(2, "支付取消");
                        } else {
                            // Any other status, including a missing one, reports code 3.
                            listener.callBack(3, "支付失败");
                        }
                    }
                });
            }
        }).start();
    }
}
