package app.lib.core.common.plugin.api.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;

import java.util.List;

/** A game as /api/v2/games/{code} describes it, plus what the launch pipeline decides for it. */
public class GameInfo extends SimpleHttp.Response {

    public static class Bluray {
        /** The player may choose between blu-ray and normal quality. */
        @SerializedName("selectable")
        public boolean selectable;
        @SerializedName("supported")
        public boolean supported;
    }

    @SerializedName("game_code")
    public String gameCode;
    /** "mobile", "cloud-mobile" or "pc". */
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("name")
    public String gameName;
    @SerializedName("tags")
    public List<String> tags;
    @SerializedName("bluray")
    public Bluray bluray;
    /** Playable with coins only. */
    @SerializedName("only_coin")
    public boolean onlyCoin;
    @SerializedName("is_free")
    public boolean free;
    /** The game takes the accelerometer's motion. */
    @SerializedName("shake")
    public boolean shakeEnabled;
    /** The game takes the device clipboard's text. */
    @SerializedName("clipboard")
    public boolean clipboardEnabled;

    /** Trial time left, from /api/v2/game_time_remain. */
    public transient TrialGameRemainResp trialRemain;
    public transient boolean useLowQuality;

    public boolean isFree() {
        return free;
    }
}
