/*
 * Carries a single on/off flag from the data object's is_on key. The flag defaults to true both in
 * the constructor and when the key is missing.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public final class ResponsePrivateChatSwitch extends Response {
    public ResponsePrivateChatSwitch() {
        super();
        this.isOn = true;
    }

    public boolean isOn;

    public final boolean isOn() {
        return this.isOn;
    }

    public final void setOn(boolean onOff) {
        this.isOn = onOff;
    }

    @Override
    public ResponsePrivateChatSwitch fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // Without a data object the flag keeps its previous value. json itself must be
            // non-null, because optJSONObject is called on it.
            this.isOn = data.optBoolean("is_on", true);
        }
        return this;
    }
}
