/*
 * Fills playing, queuing, ticket and ticketTips from the inherited data object of a result
 * response. Each field stays null when its key is missing, and only the first entry of
 * games_playing is read.
 */
package com.netease.android.cloud.push.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseAuth extends ResponseResult {
  public DataGamesPlaying playing = null;
  public DataQueueStatus queuing = null;
  public DataTicket ticket = null;
  public DataTicket ticketTips = null;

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
    json = data.optJSONObject("ticket_tips");
    if (json != null) {
      // ticket_tips has the same shape as ticket, so it reuses DataTicket parsing.
      ticketTips = new DataTicket().fromJson(json);
    }
  }

}
