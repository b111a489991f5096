/*
 * Fills a game-session record from one JSON object by copying snake_case keys into public fields.
 * The platform and channel arrays become Java arrays, and the nested lock_detail and params
 * objects go to Gson as HostInfo and EncoderInfo. isRunning reads the parsed status afterwards.
 */
package com.netease.android.cloud.push.data;

import androidx.annotation.NonNull;

import com.eldanex.storage.GsonUtils;
import app.queue.EncoderInfo;
import app.queue.HostInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataGamesPlaying extends Response {
  public String gameType;
  public String gameName;
  public String region;
  public String runtimeEncoder;
  public String regionName;
  public String status;
  public String gatewayUrl;
  public String gameCode;
  public String gameIcon;
  public String userId;
  public String wlDefaultQuality;
  public int[] gamePlatform;
  public String[] channels;
  public EncoderInfo params;
  public HostInfo lockDetail;
  public long createTime;
  public boolean isPrivateRegion;

  @Override
  public DataGamesPlaying fromJson(@NonNull JSONObject json) {
    JSONArray array;
    this.createTime = json.optLong("create_time");
    this.gameCode = json.optString("game_code");
    this.userId = json.optString("user_id");
    this.region = json.optString("region");
    this.regionName = json.optString("region_name");
    this.gameName = json.optString("game_name");
    this.gameType = json.optString("game_type");
    this.gameIcon = json.optString("game_icon");
    this.status = json.optString("status");
    this.isPrivateRegion = json.optBoolean("private_region", false);
    array = json.optJSONArray("game_platforms");
    // The arrays stay null when the key is absent or is not an array; entries that are not
    // integers read as 0 through optInt.
    if (array != null) {
      gamePlatform = new int[array.length()];
      for (int i = 0; i < array.length(); i++) {
        gamePlatform[i] = array.optInt(i);
      }
    }
    array = json.optJSONArray("channels");
    if (array != null) {
      channels = new String[array.length()];
      for (int i = 0; i < array.length(); i++) {
        channels[i] = array.optString(i);
      }
    }
    gatewayUrl = json.optString("gateway_url");
    JSONObject detailJson = json.optJSONObject("lock_detail");
    // Nested objects are turned back into text so Gson can map them; the fields stay null when
    // these objects are absent.
    if (detailJson != null) {
      lockDetail = GsonUtils.fromJson(detailJson.toString(), HostInfo.class);
    }
    JSONObject paramsJson = json.optJSONObject("params");
    if (paramsJson != null) {
      params = GsonUtils.fromJson(paramsJson.toString(), EncoderInfo.class);
    }

    JSONObject inputInfo = json.optJSONObject("input");
    // runtimeEncoder stays null when there is no input object, but becomes "" when input exists
    // without an encoder key.
    if (inputInfo != null) {
      this.runtimeEncoder = inputInfo.optString("encoder", "");
    }

    JSONObject additionalDataInfo = json.optJSONObject("additional_data");
    if (additionalDataInfo != null) {
      this.wlDefaultQuality = additionalDataInfo.optString("wl_default_quality", "");
    }

    return this;
  }

  public boolean isRunning() {
    // Comparing from the constant keeps this false, rather than throwing, while status is still
    // null before parsing.
    return "running".equals(status);
  }
}
