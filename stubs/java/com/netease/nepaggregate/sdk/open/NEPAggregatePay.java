/*
 * Part of the aggregate pay SDK that is not in this tree: one payment task. It carries the
 * caller's executor factory and hands the payment's end result to the caller's callback.
 */
package com.netease.nepaggregate.sdk.open;

public class NEPAggregatePay {
    private final NEPAggregatePayCallback callback;
    private final ThreadPoolExecutorFactory threadPoolExecutorFactory;

    public NEPAggregatePay(NEPAggregatePayCallback callback, ThreadPoolExecutorFactory threadPoolExecutorFactory) {
        this.callback = callback;
        this.threadPoolExecutorFactory = threadPoolExecutorFactory;
    }

    public ThreadPoolExecutorFactory getThreadPoolExecutorFactory() {
        return threadPoolExecutorFactory;
    }

    /** Ends the task with the result (null when a newer task replaced it). */
    public void exit(NEPAggregatePayResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
