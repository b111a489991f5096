/*
 * Reads a block or unblock notice from the message's data object after super records the raw text.
 * The accessors only get and set the parsed fields.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public final class ResponseBlockOp extends Response {
  public String blockerId;
  public boolean isBlock;

  @Override
  public ResponseBlockOp fromJson(JSONObject json) {
    super.fromJson(json);

    JSONObject data = json.optJSONObject("data");
    // Without a data object, blockerId stays null and isBlock stays false.
    if (data != null) {
      blockerId = data.optString("blocker_id", "");
      isBlock = data.optBoolean("is_block", false);
    }

    return this;
  }

  public final String getBlockerId() {
    return this.blockerId;
  }

  public final boolean isBlock() {
    return this.isBlock;
  }

  public final void setBlock(boolean isBlock) {
    this.isBlock = isBlock;
  }

  public final void setBlockerId(String blockerId) {
    this.blockerId = blockerId;
  }
}
