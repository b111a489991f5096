/*
 * Parses a ticket from JSON and later works out its remaining lifetime from time_left plus the
 * current timestamp. Response.from stamps that timestamp into queue_success messages.
 */
package com.netease.android.cloud.push.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class DataTicket extends Response {
  public String ticket;
  public String region;
  public String regionName;
  public String gameCode;
  public String gameType;
  public String gameName;
  public String gatewayUrl;
  public String screen;
  public long expires;
  public int timeLeft;
  public int pIndex = -1;
  /**
   * These defaults are kept when lock_detail is absent or lacks width or height.
   */
  public int lockWidth = 1280;
  public int lockHeight = 720;
  public int[] gamePlatform;
  public boolean fastCreated;
  public long current;

  public static final String KEY_CURRENT = "current";

  @Override
  public DataTicket fromJson(@NonNull JSONObject object) {
    super.fromJson(object);
    this.ticket = object.optString("ticket", "");
    this.region = object.optString("region", "");
    this.regionName = object.optString("region_name", "");
    this.gameCode = object.optString("game_code", "");
    this.expires = object.optLong("expires", 0);
    this.gameType = object.optString("game_type", "");
    this.gameName = object.optString("game_name", "");
    // A missing time_left reads as 1, which timeSecondsLeft treats as one second.
    this.timeLeft = object.optInt("time_left", 1);

    this.gatewayUrl = object.optString("gateway_url", "");
    this.fastCreated = object.optBoolean("fast_created");
    this.pIndex = object.optInt("p_index", -1);
    this.screen = object.optString("screen");

    JSONObject lockDetail = object.optJSONObject("lock_detail");
    if (lockDetail != null) {
      this.lockWidth = lockDetail.optInt("width", this.lockWidth);
      this.lockHeight = lockDetail.optInt("height", this.lockHeight);
    }

    // When no current key is present, the parse time in epoch seconds is used, so the countdown
    // starts at parsing.
    this.current = object.optLong(KEY_CURRENT, System.currentTimeMillis() / 1000);
    return this;
  }

  public boolean isValidTicket() {
    return timeSecondsLeft() > 0 && !TextUtils.isEmpty(gameCode);
  }

  public boolean shouldNotify() {
    // This is false only when gameCode is cloud_pc or cloud_pc_high and fastCreated is true; every
    // other ticket notifies.
    return (!"cloud_pc".equals(gameCode) && !"cloud_pc_high".equals(gameCode)) || !fastCreated;
  }

  public long timeSecondsLeft() {
    // Example: timeLeft 60 and current 1000 at now 1030 give 30. At now 1070 the raw value is -10,
    // and max clamps it to 0, which makes isValidTicket false.
    return Math.max((timeLeft + current) - (System.currentTimeMillis() / 1000), 0);
  }
}
