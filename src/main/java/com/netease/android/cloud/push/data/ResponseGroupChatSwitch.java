/*
 * Reads whether group chat is on, and the tid, from the data object after super stores the raw
 * text.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public final class ResponseGroupChatSwitch extends Response {
  public boolean isOn = true;
  public String tid;

  @Override
  public ResponseGroupChatSwitch fromJson(JSONObject json) {
    super.fromJson(json);
    JSONObject data = json.optJSONObject("data");
    if (data != null) {
      // isOn stays true when data or is_on is missing; tid becomes "" only when a data object
      // exists.
      isOn = data.optBoolean("is_on", true);
      tid = data.optString("tid", "");
    }

    return this;
  }

  public final String getTid() {
    return this.tid;
  }

  public final boolean isOn() {
    return this.isOn;
  }

  public final void setOn(boolean isOn) {
    this.isOn = isOn;
  }

  public final void setTid(String tid) {
    this.tid = tid;
  }
}
