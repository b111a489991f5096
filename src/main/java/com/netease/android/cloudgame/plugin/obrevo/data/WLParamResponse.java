/*
 * Gson-mapped server response that carries what is needed to start a streamed game session, plus
 * bitrate tiers used to estimate bandwidth. build() passes only the authentication message and
 * user id into a StartGameEntity. setBitrateRegion() has to be called after deserialization to
 * replace the default four-tier min/max arrays with the server's values for the current
 * resolution. Until then, or when parsing fails before any tier is written, the defaults stay in
 * place.
 */
package com.netease.android.cloudgame.plugin.obrevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.eldanex.bridge.entity.StartGameEntity;

import app.log.Logger;

/**
 * 获取welink参数返回参数
 */
public class WLParamResponse extends SimpleHttp.Response {
    /**
     * 是否开启码流自适应
     */
    @SerializedName("bitrate_self_adaption")
    public boolean enableBitSelfAdaption;

    /**
     * 各分辨率在不同码率区间的码率数组，用于估算带宽
     */
    @SerializedName("bitrate_region")
    public JsonElement bitrateRegion;

    /**
     * 会话ID
     */
    @SerializedName("sessionId")
    public String sessionId;

    /**
     * welink鉴权账号
     */
    @SerializedName("wl_secret")
    public String wl_secret;
    /**
     * welink云游主机地址
     */
    @SerializedName("wl_host_url")
    public String wl_host_url;
    /**
     * 游戏id
     */
    @SerializedName("wl_game_id")
    public String wl_game_id;

    /**
     * obrevoSDK注册用户ID
     */
    @SerializedName("wl_user_id")
    public String wl_user_id;

    /**
     * welink租户key
     */
    @SerializedName("wl_tenant_key")
    public String wl_tenant_key;

    /**
     * 游戏实例id，用来启动某个版本的游戏
     */
    @SerializedName("wl_instance_game_id")
    public String wl_instance_game_id;

    /**
     * welink鉴权账号
     */
    @SerializedName("wl_client_key")
    public String wl_client_key;

    /**
     * 云手机Id
     */
    @SerializedName("play_id")
    public String play_id;

    /**
     * 鉴权参数String字符串
     */
    @SerializedName("sdkMsg")
    public String sdkMsg;
    /**
     * 分辨率档位，码率区间只处理 "1" 和 "2"
     */
    @SerializedName("resolution")
    public String resolution;

    @SerializedName("wl_open")
    public String wl_open;

    @SerializedName("wl_codec_type")
    public String wl_codec_type;

    //不同码率下带宽范围
    public int[] minBitrateArray = {800, 1200, 3000, 5000};
    public int[] maxBitrateArray = {1200, 3000, 5000, 6000};

    /**
     * Only sdkMsg and wl_user_id are copied from this response; the other session fields are not.
     * The entity is always set to a non-controlling client with channel encryption switched on.
     */
    public StartGameEntity build() {
        StartGameEntity startGameInfo = new StartGameEntity();
        startGameInfo.setSdkMsg(sdkMsg);
        startGameInfo.setControlClient(false);
        startGameInfo.setOnlineUserId(wl_user_id);
        startGameInfo.setOpenChannelEncrypt(true);
        return startGameInfo;
    }

    /**
     * Expects bitrateRegion to be an object keyed by resolution, whose value lists at least four
     * [min, max] pairs, one per tier. For example, with resolution "1", {"1":
     * [[700,1100],[1100,2800],[2800,4800],[4800,5800]]} sets tier 0 to 700–1100, tier 1 to
     * 1100–2800, and so on. The arrays are overwritten in place, so resolution must already be
     * deserialized.
     */
    public void setBitrateRegion() {
        if (bitrateRegion == null || !bitrateRegion.isJsonObject()) {
            return;
        }

        if (!"1".equals(resolution) && !"2".equals(resolution)) {
            return;
        }

        try {
            JsonObject bitrateRegionJsonObject = bitrateRegion.getAsJsonObject();
            JsonArray resolutionArray = bitrateRegionJsonObject.getAsJsonArray(resolution);

            // With no entry for this resolution or fewer than four pairs, every tier keeps its
            // current value instead of being partly filled.
            if (resolutionArray == null || resolutionArray.size() < minBitrateArray.length) {
                return;
            }

            for (int i = 0; i < minBitrateArray.length; i++) {
                JsonArray regionArray = resolutionArray.get(i).getAsJsonArray();

                // A pair with fewer than two numbers leaves only that tier unchanged; numbers
                // after the second are ignored.
                if (regionArray == null || regionArray.size() < 2) {
                    continue;
                }

                minBitrateArray[i] = regionArray.get(0).getAsInt();
                maxBitrateArray[i] = regionArray.get(1).getAsInt();
            }
        } catch (Exception e) {
            Logger.error("WLParamResponse", e, "parse region fail");
        }
    }
}
