/*
 * Reads a game's free window from the data object (the game code plus the current, begin and end
 * times) after super stores the raw text. The accessors only get and set these fields.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONObject;

public final class ResponseGameFree extends Response {
  public long beginTime;
  public long currentTime;
  public long endTime;
  public String gameCode;

  @Override
  public ResponseGameFree fromJson(JSONObject json) {
    super.fromJson(json);
    JSONObject data = json.optJSONObject("data");
    if (data != null) {
      // Passing null as the fallback leaves gameCode null, not "", when the key is absent.
      gameCode = data.optString("game_code", null);
      // The times default to 0 when missing, and the code does not convert their units.
      currentTime = data.optLong("current_time", 0);
      beginTime = data.optLong("begin_time", 0);
      endTime = data.optLong("end_time", 0);
    }

    return this;
  }

  public final long getBeginTime() {
    return this.beginTime;
  }

  public final long getCurrentTime() {
    return this.currentTime;
  }

  public final long getEndTime() {
    return this.endTime;
  }

  public final String getGameCode() {
    return this.gameCode;
  }

  public final void setBeginTime(long beginTime) {
    this.beginTime = beginTime;
  }

  public final void setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
  }

  public final void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public final void setGameCode(String gameCode) {
    this.gameCode = gameCode;
  }
}
