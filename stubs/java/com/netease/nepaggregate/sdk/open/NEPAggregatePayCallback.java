/*
 * Part of the aggregate pay SDK that is not in this tree: the callback a payment's result goes to.
 */
package com.netease.nepaggregate.sdk.open;

public interface NEPAggregatePayCallback {
    void onResult(NEPAggregatePayResult result);
}
