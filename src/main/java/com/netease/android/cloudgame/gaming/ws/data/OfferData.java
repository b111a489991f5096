/*
 * Incoming "offer" message holding an SDP text and an optional option object from its data.
 * Helpers scan the SDP line by line: getOfferIp returns the first dotted token on an
 * "a=candidate:" line, getRtcSession returns the value of the first non-empty "s=" line,
 * supportMic looks for "sendrecv", and isValid requires a non-empty SDP.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.log.Logger;

import org.json.JSONObject;

public class OfferData extends Data {
    public String sdp;
    public JSONObject option;

    public OfferData(String id) {
        super(id);
    }

    @Override
    public OfferData fromJsonData(@Nullable JSONObject data) {
        // A missing "sdp" key gives "", while a missing data object leaves sdp null and isValid
        // false.
        if (data != null) {
            sdp = data.optString("sdp", "");
        }
        if (data != null) {
            option = data.optJSONObject("option");
        }
        return this;
    }

    @Override
    public String getOperate() {
        return "offer";
    }

    public String getOfferIp() {
        if (sdp != null) {
            // Splits on '\n' only, so each line may keep a trailing '\r'.
            String[] lines = sdp.split("\\n");
            for (String line : lines) {
                if (!line.startsWith("a=candidate:")) {
                    continue;
                }
                String[] items = line.split(" ");
                for (String item : items) {
                    try {
                        if (item.matches("\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}")) {
                            return item;
                        }
                    } catch (Exception error) {
                        Logger.printWarning(error);
                    }
                }
            }
        }
        // Returned when the SDP is null or no candidate line has a dotted token.
        return "";
    }

    @Nullable
    public JSONObject getOption() {
        return option;
    }


    /**
     * For a line "s=abc\r" the result is "abc": the "s=" prefix is cut and a trailing carriage
     * return is trimmed. A bare "s=" line is skipped and the search goes on; with none found the
     * result is "".
     */
    public String getRtcSession() {
        String rtcSessionId = "";
        if (sdp != null) {
            String[] lines = sdp.split("\\n");
            for (String line : lines) {
                if (!line.startsWith("s=")) {
                    continue;
                }
                if (line.length() <= 2) {
                    continue;
                }
                rtcSessionId = line.substring(2);
                rtcSessionId = ExtFunctionsKt.trimEnd(rtcSessionId, '\r');
                break;
            }
        }
        return rtcSessionId;
    }

    /**
     * sdp中包含sendrecv，表示游戏支持推流音轨
     *
     * @return 是否有推流音轨
     */
    public boolean supportMic() {
        return sdp != null && sdp.contains("sendrecv");
    }

    /**
     * An SDP of "" still counts as a parsed offer in fromJson, but it fails this check.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(sdp);
    }
}
