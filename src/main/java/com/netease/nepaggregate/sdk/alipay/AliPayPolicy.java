/*
 * Runs an Alipay payment off the main thread and turns Alipay's result map into an
 * NEPAggregatePayResult that is delivered on the main thread. startPay wraps the caller's callback
 * in MainThreadCallback and builds a runnable that calls PayTask.payV2. It submits that runnable
 * to the executor supplied by the current pay task's ThreadPoolExecutorFactory, or starts a new
 * thread when there is no task, factory or executor. Status 9000 maps to success carrying the
 * result string. 6001 maps to cancel, 8000 to unknown, and anything else to error, each carrying
 * the numeric status and the memo.
 */
package com.netease.nepaggregate.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.alipay.sdk.app.PayTask;
import com.netease.nepaggregate.sdk.NEPAggregatePayContext;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;
import com.netease.nepaggregate.sdk.open.ThreadPoolExecutorFactory;
import com.netease.nepaggregate.sdk.pay.PayPolicy;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 支付宝支付服务
 */
@Keep
public class AliPayPolicy implements PayPolicy {
    public static final String SUCCESS = "9000";
    public static final String USER_CANCEL = "6001";
    public static final String RESULT_UNKNOWN = "8000";
    public static final int ERROR_CODE_NUM_CAST = 16301;

    /**
     * Reposts each result to the main looper, so the wrapped callback runs on the main thread
     * whichever worker thread produced the result.
     */
    public class MainThreadCallback implements NEPAggregatePayCallback {
        public NEPAggregatePayCallback callback;

        private MainThreadCallback(NEPAggregatePayCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(NEPAggregatePayResult nepPayResult) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(nepPayResult);
                }
            });
        }
    }

    @Override
    public void startPay(final Activity activity, final String payStringData, NEPAggregatePayCallback payCallback) {
        final NEPAggregatePayCallback payCallbackIn = new MainThreadCallback(payCallback);
        Runnable payTask = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow returns, and running it here keeps that wait
                // off the main thread.
                Map<String, String> result = alipay.payV2(payStringData, true);
                String resultStatus = result.get("resultStatus");
                String memo = result.get("memo");
                String resultInfo = result.get("result");

                int resultStatusCode;
                try {
                    // A null or non-numeric status becomes ERROR_CODE_NUM_CAST. For example, a
                    // missing resultStatus gives code 16301 and falls through to ERROR_FAIL below.
                    resultStatusCode = Integer.parseInt(resultStatus);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    resultStatusCode = ERROR_CODE_NUM_CAST;
                }

                NEPAggregatePayResult payResult;
                if (SUCCESS.equals(resultStatus)) {
                    payResult = NEPAggregatePayResult.makeResult(NEPAggregatePayResult.PayCode.SUCCESS, NEPAggregatePayResult.Channel.CHANNEL_ALIPAY).setChannelMemo(resultInfo);
                } else {
                    NEPAggregatePayResult.PayCode payCode;
                    if (USER_CANCEL.equals(resultStatus)) {
                        payCode = NEPAggregatePayResult.PayCode.FAIL_CANCEL;
                    } else if (RESULT_UNKNOWN.equals(resultStatus)) {
                        payCode = NEPAggregatePayResult.PayCode.UNKNOWN;
                    } else {
                        payCode = NEPAggregatePayResult.PayCode.ERROR_FAIL;
                    }
                    payResult = NEPAggregatePayResult.makeResult(payCode, NEPAggregatePayResult.Channel.CHANNEL_ALIPAY, resultStatusCode, memo);
                }
                payCallbackIn.onResult(payResult);
            }
        };
        Executor executor = null;
        // Reading the shared context lets the host choose which executor runs the blocking call.
        NEPAggregatePay curPay = NEPAggregatePayContext.getInstance().curPayTask;
        if (curPay != null) {
            ThreadPoolExecutorFactory factory = curPay.getThreadPoolExecutorFactory();
            if (factory != null)
                executor = factory.supply();
        }
        if (executor != null) {
            executor.execute(payTask);
        } else {
            new Thread(payTask).start();
        }
    }
}
