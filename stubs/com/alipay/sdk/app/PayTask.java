/* Stand-in for the Alipay SDK (billing): payV2 answers unpaid (resultStatus 6001, user cancelled) unless a test calls setPaid(true). */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean sPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payments answer paid (9000) or unpaid (6001). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sPaid ? "9000" : "6001");
        return result;
    }
}
