/*
 * Part of the aggregate pay SDK that is not in this tree: a payment's result, its code, the
 * channel that paid and the channel's own code and memo.
 */
package com.netease.nepaggregate.sdk.open;

public class NEPAggregatePayResult {
    public enum PayCode { SUCCESS, FAIL_CANCEL, UNKNOWN, ERROR_FAIL }

    public enum Channel { CHANNEL_ALIPAY }

    public final PayCode payCode;
    public final Channel channel;
    public final int channelCode;
    public String channelMemo;

    private NEPAggregatePayResult(PayCode payCode, Channel channel, int channelCode, String channelMemo) {
        this.payCode = payCode;
        this.channel = channel;
        this.channelCode = channelCode;
        this.channelMemo = channelMemo;
    }

    public static NEPAggregatePayResult makeResult(PayCode payCode, Channel channel) {
        return new NEPAggregatePayResult(payCode, channel, 0, null);
    }

    public static NEPAggregatePayResult makeResult(PayCode payCode, Channel channel, int channelCode, String channelMemo) {
        return new NEPAggregatePayResult(payCode, channel, channelCode, channelMemo);
    }

    public NEPAggregatePayResult setChannelMemo(String channelMemo) {
        this.channelMemo = channelMemo;
        return this;
    }
}
