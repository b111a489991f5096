/*
 * Maps a raw push message to a typed response. from parses the text, reads the op string and
 * dispatches to the matching subclass's fromJson. The base fromJson keeps the message text in
 * jsonString for the subclasses that call super. Most cases pass the whole message object, but
 * queue_success and playing_popup_time pass only its data object, and result is handed to
 * ResponseResult.parseResult. Malformed JSON, an empty op or an unknown op all give null.
 */
package com.netease.android.cloud.push.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Response implements Serializable {
  /**
   * Holds the JSON text of the object given to the base fromJson. It stays null for subclasses
   * that override fromJson without calling super.
   */
  public String jsonString;

  @Nullable
  public static Response from(String response) {
    JSONObject json;
    JSONObject data;
    try {
      json = new JSONObject(response);
      // data is read once here because several branches pass it instead of the whole message. It
      // is null when the key is missing or is not an object.
      data = json.optJSONObject("data");
    } catch (JSONException e) {
      return null;
    }
    String op = json.optString("op");
    // optString yields "" for a missing op, so this check covers both an absent op and an empty
    // one.
    if (TextUtils.isEmpty(op)) {
      return null;
    }
    switch (op) {
      case "result":
        return ResponseResult.parseResult(json);
      case "error":
        return new ResponseError().fromJson(json);
      case "queue_status":
        return new ResponseQueueStatus().fromJson(json);
      case "queue_canceled":
        return new ResponseQueueCanceled().fromJson(json);
      case "queue_success":
        // Stamps the receipt time in epoch seconds into the ticket data, overwriting any current
        // value the server sent, so DataTicket.timeSecondsLeft counts time_left from arrival. For
        // example, current 1000 with time_left 60 expires at 1060.
        if (data != null) {
          try {
            data.put(DataTicket.KEY_CURRENT, System.currentTimeMillis() / 1000);
          } catch (JSONException e) {
            // A failed put is only logged, and parsing continues without the stamp.
            Logger.logException("Response", e);
          }
        }
        return new ResponseQueueSuccess().fromJson(data);
      case "games_playing_status":
        return new ResponseGamesPlayingStatus().fromJson(json);
      case "order_paid":
        return new ResponsePaymentStatus().fromJson(json);
      case "ticket_destroyed":
        return new ResponseTicketDestroyed().fromJson(json);
      case "message":
        return new ResponseMessage().fromJson(json);
      case "exit_play_id":
        return new ResponseExitPlay().fromJson(json);
      case "live_room_closed":
        return new ResponseLiveRoomClosed().fromJson(json);
      case "live_room_kick":
        return new ResponseLiveRoomKick().fromJson(json);
      case "live_room_control_request":
        return new ResponseLiveControlRequest().fromJson(json);
      case "live_room_mute":
        return new ResponseLiveRoomMute().fromJson(json);
      case "live_room_unmute":
        return new ResponseLiveRoomUnMute().fromJson(json);
      case "live_room_control_kick":
        return new ResponseLiveRoomControlKick().fromJson(json);
      case "live_room_microphone_kick":
        return new ResponseLiveRoomMicrophoneKick().fromJson(json);
      case "current_live_room":
        return new ResponseLiveCurrentLiveRoom().fromJson(json);
      case "live_started":
        return new ResponseLiveStarted().fromJson(json);
      case "live_stopped":
        return new ResponseLiveStopped().fromJson(json);
      case "get_control":
        return new ResponseLiveGetControl().fromJson(json);
      case "microphone_status":
        return new ResponseLiveMicrophoneStatus().fromJson(json);
      case "members_num":
        return new ResponseLiveMembersNum().fromJson(json);
      case "chatroom_switch":
        return new ResponseLiveChatRoomSwitch().fromJson(json);
      case "misc_switch":
        return new ResponseLiveMicroSwitch().fromJson(json);
      case "invite_microphone":
        return new ResponseInviteMicrophone().fromJson(json);
      case "invited_microphone_users":
        return new ResponseInviteMicrophoneUsers().fromJson(json);
      case "upload_log":
        return new ResponseUploadLog().fromJson(json);
      case "live_release_control":
        return new ResponseLiveReleaseControl().fromJson(json);
      case "playing_popup_time":
        // Like queue_success, this type is built from the data object rather than from the whole
        // message.
        return new ResponsePlayingPopupTime().fromJson(data);
      case "micro_exit_game":
        return new ResponseMicroExitGame().fromJson(json);
      case "room_setting_change":
        return new ResponseLiveRoomSettingChange().fromJson(json);
      case "friend_open_live_room":
        return new ResponseFriendOpenLive().fromJson(json);
      case "block_op":
        return new ResponseBlockOp().fromJson(json);
      case "live_room_vote_initiated":
        return new ResponseLiveRoomVoteInitiated().fromJson(json);
      case "private_chat_switch":
        return new ResponsePrivateChatSwitch().fromJson(json);
      case "user_group_chat_switch":
        return new ResponseGroupChatSwitch().fromJson(json);
      case "push_user_single_config":
        return new ResponseUserConfigUpdate().fromJson(json);
      case "level_changed":
        return new ResponseUserLevel().fromJson(json);
      case "input_action":
        return new ResponseInputAction().fromJson(json);
      case "game_free":
        return new ResponseGameFree().fromJson(json);
      case "cancellation_by_other_endpoint":
        return new ResponseCancellationByOtherEndpoint().fromJson(json);
      case "drm_time_out_notify":
        return new ResponseRunOutTimeQuit().fromJson(json);
      case "user_follow":
        return new ResponseUserFollow().fromJson(json);
      case "pc_free_time_last_week_expired":
        return new ResponsePcWeekExpired().fromJson(json);
      case "toast":
        return new ResponseToast().fromJson(json);
      case "top_toast":
        return new ResponseTopToast().fromJson(json);
      case "user_is_support_1080":
        return new ResponseSupport1080().fromJson(json);
      case "bitrate_control_enabled":
        return new ResponseAutoQuality().fromJson(json);
      case "micro_guided_pay_toast":
        return new ResponseMicroGuidedPayToast().fromJson(json);
      case "change_download_bandwidth":
        return new ResponseChangeDownloadBandwidth().fromJson(json);
      // Any op value not listed falls through to the null below.
      default:
    }
    return null;
  }

  /**
   * The base parse only records the object's text. Subclasses override it to read their own
   * fields, and not all of them call this first.
   */
  public Response fromJson(@NonNull JSONObject object) {
    this.jsonString = object.toString();
    return this;
  }
}
