/*
 * Copies a queue snapshot from one JSON object into public fields. The ranking and the queue
 * lengths and times come from optInt, so a missing key reads as 0.
 */
package com.netease.android.cloud.push.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class DataQueueStatus extends Response {
  public String gameCode;
  public String gameType;
  public String regionName;
  public String region;
  public String gameIcon;
  public String gameName;
  public int rankNumber = 0;
  public int vipQueueLen = 0;
  public int vipQueueTime = 0;
  public int nonVipQueueLen = 0;
  public int nonVipQueueTime = 0;
  public int rankQueueTime = 0;
  /**
   * A value of -1 means no p_index was given, both before and after parsing.
   */
  public int pIndex = -1;
  /**
   * fromJson never sets this flag, so it keeps whatever a caller assigns.
   */
  public boolean queueError;

  public int w;
  public int h;

  @Override
  public DataQueueStatus fromJson(@NonNull JSONObject object) {
    this.region = object.optString("region", "");
    this.gameCode = object.optString("game_code", "");
    this.regionName = object.optString("region_name", "");
    this.gameType = object.optString("game_type", "");
    this.gameName = object.optString("game_name", "");
    this.rankNumber = object.optInt("ranking");
    this.vipQueueLen = object.optInt("vip_queue_len");
    this.nonVipQueueLen = object.optInt("non_vip_queue_len");
    this.vipQueueTime = object.optInt("vip_queue_time");
    this.nonVipQueueTime = object.optInt("non_vip_queue_time");
    this.rankQueueTime = object.optInt("ranking_time");
    this.gameIcon = object.optString("game_icon");
    this.pIndex = object.optInt("p_index", -1);
    this.w = object.optInt("w", 0);
    this.h = object.optInt("h", 0);
    return this;
  }
}
