/*
 * Holds the stream's authentication and video settings and serializes them as an "auth" message.
 * toString nests the fields under "data", together with fixed platform and draw_mouse values, the
 * app version name, an optional live ticket, a codecs array derived from the codec string and the
 * decoder value from DevicesUtils. isValid checks that the required identity and size fields are
 * present.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.utils.DevicesUtils;

import app.context.AppContextHolder;
import cloud.game.android.app.utils.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthData extends Data {
    public final String userId;
    public final String token;
    public final String gameCode;
    public final int fps;
    public final int width;
    public final int height;
    public final String quality;
    public final String codec;
    public final String liveTicket;

    public AuthData(String userId, String token, String gameCode, int width, int height, String quality,
                    String codec, String liveTicket, int fps) {
        // The message id is the creation time in milliseconds as a string, so two objects built in
        // the same millisecond share an id.
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.fps = fps;
    }

    /**
     * Short form with an empty live ticket, which toString then leaves out, and fps fixed at 30.
     */
    public AuthData(String userId, String token, String gameCode, int width, int height, String quality,
                    String codec) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = "";
        this.fps = 30;
    }

    public String getGameCode() {
        return gameCode;
    }

    @Override
    public String getOperate() {
        return "auth";
    }

    @Override
    @NonNull
    public String toString() {
        JSONObject object = getObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("user_id", userId);
            dataObject.put("token", token);
            dataObject.put("game_code", gameCode);
            dataObject.put("w", width);
            dataObject.put("h", height);
            dataObject.put("quality", quality);
            dataObject.put("platform", 3);
            dataObject.put("draw_mouse", 0);
            dataObject.put("fps", fps);
            AppContextHolder.get();
            dataObject.put("version", AppInfo.getVersionName());
            // The key is written only for a non-empty ticket, so the short constructor's "" never
            // appears in the output.
            if (!TextUtils.isEmpty(liveTicket)) {
                dataObject.put("live_ticket", liveTicket);
            }
            dataObject.put("codec", codec);
            // Splits the codec string into known names, hevc first: "hevc,h264" gives
            // ["hevc","h264"], "h264" gives ["h264"], and null or another value gives an empty
            // array.
            JSONArray codecs = new JSONArray();
            if (codec != null && codec.contains("hevc")) {
                codecs.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                codecs.put("h264");
            }
            dataObject.put("codecs", codecs);
            dataObject.put("apk_decoder", DevicesUtils.getApkDecoder());
            object.put("data", dataObject);
        } catch (JSONException ignore) {
        }
        return object.toString();
    }

    /**
     * Only the identity fields, quality and a positive size are checked; codec, fps and the live
     * ticket may hold anything.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(gameCode)
                && !TextUtils.isEmpty(quality)
                && width > 0
                && height > 0;
    }
}
