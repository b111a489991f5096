/*
 * Part of the aggregate pay SDK that is not in this tree: one pay channel; it pays the channel's
 * pay string and reports to the callback.
 */
package com.netease.nepaggregate.sdk.pay;

import android.app.Activity;

import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;

public interface PayPolicy {
    void startPay(Activity activity, String payStringData, NEPAggregatePayCallback payCallback);
}
