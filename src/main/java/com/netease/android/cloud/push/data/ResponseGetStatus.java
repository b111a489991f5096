/*
 * Fills playing, queuing and ticket from the inherited data object of a result response. Only the
 * first games_playing entry is read, and each field stays null when its key is absent, the same as
 * ResponseAuth minus ticketTips.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseGetStatus extends ResponseResult {
  public DataGamesPlaying playing = null;
  public DataQueueStatus queuing = null;
  public DataTicket ticket = null;

  @Override
  public void parseJsonData() {
    JSONArray array = data.optJSONArray("games_playing");
    if (array != null && array.length() > 0) {
      JSONObject json = array.optJSONObject(0);
      if (json != null) {
        playing = new DataGamesPlaying().fromJson(json);
      }
    }
    JSONObject json = data.optJSONObject("queue_status");
    if (json != null) {
      queuing = new DataQueueStatus().fromJson(json);
    }
    json = data.optJSONObject("ticket");
    if (json != null) {
      ticket = new DataTicket().fromJson(json);
    }
  }
}
