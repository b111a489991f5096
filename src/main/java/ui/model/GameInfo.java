package ui.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** A game as /api/v1/games/{code} describes it to the running game's input view. */
public class GameInfo extends SimpleHttp.Response {
    @SerializedName("show_floating")
    public boolean showFloating;
    @SerializedName("hide_fullscreen")
    public boolean hideFullscreen;
    @SerializedName("has_overlay")
    public boolean hasOverlay;
    @SerializedName("overlay_content")
    public String overlayContent;
    @SerializedName("game_mode")
    public boolean gameMode;
}
