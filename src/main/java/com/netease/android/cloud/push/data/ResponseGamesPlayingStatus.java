/*
 * Collects every game-session object in the data array into gamesPlaying, so callers can read the
 * first session and its encoder.
 */
package com.netease.android.cloud.push.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseGamesPlayingStatus extends Response {
  public final ArrayList<DataGamesPlaying> gamesPlaying = new ArrayList<>(1);

  @Override
  public Response fromJson(@NonNull JSONObject json) {
    JSONObject data = json.optJSONObject("data");
    if (data == null) {
      // A missing data object yields null, which Response.from passes on to its caller.
      return null;
    }

    JSONObject cur;
    JSONArray array = data.optJSONArray("games_playing");
    // The null check sits in the loop condition, so a missing array leaves the list empty; entries
    // that are not objects are skipped.
    for (int i = 0; array != null && i < array.length(); i++) {
      cur = array.optJSONObject(i);
      if (cur != null) {
        gamesPlaying.add(new DataGamesPlaying().fromJson(cur));
      }
    }

    return this;
  }

  public DataGamesPlaying getFirstPlaying() {
    if (gamesPlaying.isEmpty()) {
      return null;
    }

    DataGamesPlaying playing = gamesPlaying.get(0);
    // A first entry with an empty status counts as no session at all, even when later entries
    // exist.
    return TextUtils.isEmpty(playing.status) ? null : playing;
  }

  public String getRuntimeEncoder() {
    DataGamesPlaying playing = getFirstPlaying();
    if (playing == null) {
      return "";
    }
    // This can still be null when that session had no input object.
    return playing.runtimeEncoder;
  }
}
