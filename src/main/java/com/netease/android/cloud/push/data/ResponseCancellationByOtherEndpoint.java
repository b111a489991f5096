/*
 * A marker type with no fields; only the base class stores the message text.
 */
package com.netease.android.cloud.push.data;

public final class ResponseCancellationByOtherEndpoint extends Response {
}
