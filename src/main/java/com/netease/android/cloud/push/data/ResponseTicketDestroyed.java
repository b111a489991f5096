/*
 * Marks a destroyed ticket. fromJson ignores its input and returns this, so the type alone carries
 * the meaning.
 */
package com.netease.android.cloud.push.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ResponseTicketDestroyed extends Response {

    @Override
    public ResponseTicketDestroyed fromJson(@NonNull JSONObject json) {
        return this;
    }
}
