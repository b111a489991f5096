/*
 * Stand-in for the wallet app's pay SDK (com.alipay.sdk.app.PayTask): no wallet app is on this
 * machine, so every payment ends as "6001" (left by the user) and the order stays unpaid. Only a
 * test may set paid, by setting paidForTest; then the answer is "9000" with the order string as
 * the result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Set only by tests: the wallet answers paid. */
    public static volatile boolean paidForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order string; the map holds resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "no wallet app for " + (activity == null ? "" : activity.getPackageName()));
        }
        return result;
    }
}
