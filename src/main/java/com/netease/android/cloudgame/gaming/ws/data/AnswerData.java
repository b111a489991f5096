/*
 * Outgoing "answer" message that serializes as op "answer" with the SDP under data, and with no id
 * because the no-argument Data constructor leaves it null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class AnswerData extends Data {
    public final String sdp;

    public AnswerData(String sdp) {
        this.sdp = sdp;
    }

    @Override
    public String getOperate() {
        return "answer";
    }

    @Override
    @NonNull
    public String toString() {
        JSONObject object = getObject("sdp", sdp);
        return object.toString();
    }
}
