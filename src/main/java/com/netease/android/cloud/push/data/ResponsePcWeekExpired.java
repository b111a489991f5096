/*
 * Declares no fields or methods of its own, so its instances carry only what Response provides.
 */
package com.netease.android.cloud.push.data;

public final class ResponsePcWeekExpired extends Response {
}
