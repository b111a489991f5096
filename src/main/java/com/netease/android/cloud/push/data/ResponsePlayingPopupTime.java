/*
 * Reads a single url from the top-level JSON, not from a nested data object. isInValidData lets
 * callers reject it when the url is null, empty, or does not begin with http.
 */
package com.netease.android.cloud.push.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class ResponsePlayingPopupTime extends Response {


    @Nullable
    public String url;

    @Override
    public final ResponsePlayingPopupTime fromJson(@Nullable JSONObject json) {
        // A null input is tolerated and leaves url unchanged.
        if (json == null) {
            return this;
        } else {
            this.url = json.optString("url");
            return this;
        }
    }

    public final boolean isInValidData() {
        return this.url == null || TextUtils.isEmpty(this.url) || !this.url.startsWith("http");
    }
}
