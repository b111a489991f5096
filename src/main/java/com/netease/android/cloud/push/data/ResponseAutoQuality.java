/*
 * Has no fields of its own; only the base class stores the message text.
 */
package com.netease.android.cloud.push.data;

public final class ResponseAutoQuality extends Response {
}
