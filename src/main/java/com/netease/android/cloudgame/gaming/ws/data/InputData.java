/*
 * Outgoing "input" message carrying one command string under data.cmd, with no id because the
 * no-argument constructor leaves it null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class InputData extends Data {
    public final String cmd;

    public InputData(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public String getOperate() {
        return "input";
    }

    @Override
    @NonNull
    public String toString() {
        JSONObject object = getObject("cmd", cmd);
        return object.toString();
    }
}
