/*
 * Reads the user, play and cid identifiers and a kick code from the data object. jsonString stays
 * unset because super.fromJson is not called.
 */
package com.netease.android.cloud.push.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ResponseExitPlay extends Response {
  public String userId;
  public String playId;
  public String cid;
  public int kickCode;

  @Override
  public Response fromJson(@NonNull JSONObject json) {
    JSONObject data = json.optJSONObject("data");
    if (data != null) {
      this.userId = data.optString("user_id");
      this.playId = data.optString("play_id");
      this.cid = data.optString("cid");
      // kickCode is 0 when data or the kick_code key is missing.
      this.kickCode = data.optInt("kick_code", 0);
    }

    return this;
  }
}
