/*
 * Reuses DataTicket parsing for a queue-success message. On null input it returns itself unparsed
 * instead of passing null to the parent.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public class ResponseQueueSuccess extends DataTicket {

    @Override
    public ResponseQueueSuccess fromJson(JSONObject json) {
        if (null == json) return this;
        super.fromJson(json);
        return this;
    }
}
