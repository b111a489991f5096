/*
 * Parses an error message, taking id from the top level and code and text from its data object.
 */
package com.netease.android.cloud.push.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class ResponseError extends Response {
  public String id;
  public int code;
  public String msg;

  @Override
  public Response fromJson(@NonNull JSONObject json) {
    this.id = json.optString("id", "");
    JSONObject data = json.optJSONObject("data");
    if (data == null) {
      // Without a data object the whole result is null, so Response.from returns null as well.
      return null;
    }

    this.code = data.optInt("errcode", 0);
    this.msg = data.optString("errmsg", "");
    return this;
  }
}
