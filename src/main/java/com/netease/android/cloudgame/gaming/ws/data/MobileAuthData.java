/*
 * Auth message used for mobile sessions, with the same timestamp id, identity fields and codecs
 * array as AuthData. It also differs from AuthData: fps is a string, quality can change after
 * construction, draw_mouse is absent, prefer_network_operator is added when set, and the data
 * object receives the AppLogger settings parameters and the current network type.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.utils.DevicesUtils;

import app.context.AppContextHolder;
import app.rtc.client.AppLogger;
import cloud.game.android.app.utils.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gaming.util.GamingUtil;

public class MobileAuthData extends Data {
    public final String userId;
    public final String token;
    public final String gameCode;
    public final String fps;
    public final int width;
    public final int height;
    /**
     * Mutable so setQuality can change what later toString and isValid calls see.
     */
    public String quality;
    public final String codec;
    public final String liveTicket;
    /**
     * Negative means unset; the short constructor uses -1, and toString then leaves the key out.
     */
    public final int preferNetworkOperator;

    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality,
                   String codec, String liveTicket, int preferNetworkOperator, String fps) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.preferNetworkOperator = preferNetworkOperator;
        this.fps = fps;
    }

    /**
     * Short form: empty live ticket, no operator preference (-1) and fps "30".
     */
    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality,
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
        this.preferNetworkOperator = -1;
        this.fps = "30";
    }


    public String getGameCode() {
        return gameCode;
    }

    public String getQuality(){
        return quality;
    }
    @Override
    public String getOperate() {
        return "auth";
    }

    /**
     * Setting null or "" makes isValid return false.
     */
    public void setQuality(String quality){
        this.quality = quality;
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
            // Written as a string, for example "30", whereas AuthData writes fps as an int.
            dataObject.put("fps", fps);
            AppContextHolder.get();
            dataObject.put("version", AppInfo.getVersionName());
            if (!TextUtils.isEmpty(liveTicket)) {
                dataObject.put("live_ticket", liveTicket);
            }
            dataObject.put("codec", codec);
            // Same derivation as AuthData: "hevc,h264" gives ["hevc","h264"], and null gives an
            // empty array.
            JSONArray codecs = new JSONArray();
            if (codec != null && codec.contains("hevc")) {
                codecs.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                codecs.put("h264");
            }
            dataObject.put("codecs", codecs);
            dataObject.put("apk_decoder", DevicesUtils.getApkDecoder());
            // 0 and above are sent as they are; -1 is left out.
            if (preferNetworkOperator >= 0) {
                dataObject.put("prefer_network_operator", preferNetworkOperator);
            }
            // addParams writes into the same data object after the fields above, so any key it
            // writes with a name used earlier replaces that value, while network_type, put
            // afterwards, overrides a network_type it may have set.
            AppLogger.settings().addParams(dataObject);
            dataObject.put("network_type", GamingUtil.getNetworkType());
            object.put("data", dataObject);
        } catch (JSONException ignore) {
        }
        return object.toString();
    }

    /**
     * quality is read here at call time, so a later setQuality changes the result.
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
