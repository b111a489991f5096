/*
 * Reads the room id, title and content of a friend's live-room notice from the data object after
 * super records the text. The getters and setters only access these fields.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public final class ResponseFriendOpenLive extends Response {
  public String roomId;
  public String title;
  public String content;

  @Override
  public ResponseFriendOpenLive fromJson(JSONObject json) {
    super.fromJson(json);
    JSONObject data = json.optJSONObject("data");
    // Without a data object the three fields stay null; when data exists, any missing key becomes
    // "".
    if (data != null) {
      roomId = data.optString("room_id", "");
      title = data.optString("title", "");
      content = data.optString("content", "");
    }

    return this;
  }

  public final String getContent() {
    return this.content;
  }

  public final String getRoomId() {
    return this.roomId;
  }

  public final String getTitle() {
    return this.title;
  }

  public final void setContent(String content) {
    this.content = content;
  }

  public final void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  public final void setTitle(String title) {
    this.title = title;
  }
}
