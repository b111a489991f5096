package com.netease.android.cloud.push.data;

/** Push message whose consumers read only the raw JSON. */
public final class ResponseLiveControlRequest extends Response {
}
