/*
 * Acknowledges a canceled queue. fromJson ignores its input and returns this, and the class has no
 * fields to fill.
 */
package com.netease.android.cloud.push.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ResponseQueueCanceled extends Response {

    @Override
    public Response fromJson(@NonNull JSONObject json) {
        return this;
    }
}
