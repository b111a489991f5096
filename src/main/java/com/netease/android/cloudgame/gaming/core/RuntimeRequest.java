/*
 * Carries the parameters needed to start or resume a cloud game session: account credentials, game
 * code, gateway URL, quality, resolution and region. get rebuilds an instance from a user-info
 * response for a game already running, while create reads a launch JSON object. update later swaps
 * in the ticket's gateway URL. isValid and isReady gate use, and getAuth or getMobileAuth turn the
 * fields into the handshake payload. The class implements Serializable, so all its fields travel
 * as one value.
 */
package com.netease.android.cloudgame.gaming.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.ws.data.AuthData;
import com.netease.android.cloudgame.gaming.ws.data.MobileAuthData;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.context.AppContextHolder;
import app.gaming.netstats.FpsSupport;
import app.gaming.launch.SpeedTestPrefs;
import app.plugin.account.AccountPref;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 新启动游戏的 ticket 请求类
 */
public final class RuntimeRequest implements Serializable {

    // below for user info

    public String userId; //[+]用户ID
    public String gameCode; //[+]游戏ID
    public String token; //[+]登录凭证
    public String encrypt; //[+]Eid

    // below for ws gateway

    public String socketUrl; //[+]用于 WS 的 url

    // below for ticket

    public String quality; //[+]画质
    public int width; //[+]宽度
    public int height; //[+]高度
    public String region; //[+]区服代码
    public String regionName; //[+]区服名称
    public boolean free; //[+]是否免费游玩
    public long bandwidth; //[+]带宽
    public boolean onlyGamePad = false;
    public boolean isPort;//[+]是否是Port游戏
    public boolean pc;//[+]是否是pc游戏

    public String liveTicket; //[+]为空时表示在玩自己的游戏

    public int remoteIdx = 0;
    public int lastWidth = 0; // [+]上次的宽度，大于0表示从其他客户端切换
    public int preferNetworkOperator = -1; //[+]优先选择的运营商
    public int ticketWidth;//[+]ticket 中的宽
    public int ticketHeight;//[+]ticket 中的高


    /**
     * Returns null when no game is playing, and credentials come from the stored account rather
     * than the response. A missing resolution defaults to 1280x720, and a missing lastResolution
     * sets lastWidth to 1280, which makes isSwitchFromOtherClient true. pc is true for any
     * gameType other than "mobile" or "cloud-mobile", including null, and bandwidth stays 0.
     */
    public static RuntimeRequest get(@NonNull UserInfoResponse resp) {
        if (resp.GamePlaying == null) { // null is invalid
            return null;
        }

        AccountPref account = AccountPref.getInstance();
        RuntimeRequest s = create();
        s.gameCode = resp.GamePlaying.gameCode;
        s.userId = account.getUserId();
        s.token = account.getToken();
        s.encrypt = account.getEncrypt();

        s.socketUrl = resp.gatewayUrl;
        s.quality = "high";
        s.width = resp.GamePlaying.resolution == null ? 1280 : resp.GamePlaying.resolution.width;
        s.height = resp.GamePlaying.resolution == null ? 720 : resp.GamePlaying.resolution.height;
        s.region = resp.GamePlaying.region;
        s.regionName = resp.GamePlaying.regionName;
        s.lastWidth = resp.GamePlaying.lastResolution != null ? resp.GamePlaying.lastResolution.width : 1280;
        s.pc = !("mobile".equals(resp.GamePlaying.gameType) || "cloud-mobile".equals(resp.GamePlaying.gameType));
        return s;
    }

    /**
     * @param source 凭证信息
     * @param isPc   是否是Pc游戏
     */
    @NonNull
    public static RuntimeRequest create(JSONObject source, boolean isPc) {
        // A null source returns an empty request whose pc is false even when isPc is true. Missing
        // keys give "" or 0, so isValid then fails.
        RuntimeRequest s = new RuntimeRequest();
        if (source != null) {
            s.gameCode = source.optString("gamecode");
            s.userId = source.optString("uid");
            s.token = source.optString("token");
            s.encrypt = source.optString("eid");

            s.socketUrl = source.optString("gateway");
            s.quality = source.optString("quality");
            // Quality is normalized against the launch height before width and height are stored.
            s.quality = FpsSupport.normalizeQuality(s.quality, source.optInt("height"));
            s.bandwidth = source.optLong("bandwidth");
            // A zero, negative or missing bandwidth falls back to the last speed-test value.
            if (s.bandwidth <= 0) {
                s.bandwidth = SpeedTestPrefs.getBandwidth();
            }

            s.width = source.optInt("width");
            s.height = source.optInt("height");

            s.region = source.optString("region");
            s.regionName = source.optString("region_name");
            s.free = source.optBoolean("free", false);
            s.isPort = source.optBoolean("isPort", false);
            s.pc = isPc;
        }
        return s;
    }

    @NonNull
    public static RuntimeRequest create() {
        return new RuntimeRequest();
    }

    /**
     * Requires isValid plus a gateway URL, a quality and a positive size; for example, width 0
     * from a missing key makes it false.
     */
    public final boolean isReady() {
        return isValid() &&
                !TextUtils.isEmpty(socketUrl) &&
                !TextUtils.isEmpty(quality) &&
                width > 0 && height > 0;
    }

    /**
     * Rejects the literal string "null" as a token, as well as an empty or null one.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !"null".equals(token) && !TextUtils.isEmpty(gameCode);
    }

    public boolean isPlayingMyGame() {
        return TextUtils.isEmpty(liveTicket);
    }

    /**
     * The region checks are case-sensitive prefix tests on region.
     */
    public boolean isWlGame() {
        return region.startsWith("wl_");
    }

    public boolean isHszGame() {
        return region.startsWith("hsz");
    }

    public boolean isAliGame() {
        return region.startsWith("ali");
    }

    public boolean isHmyGame() {
        return region.startsWith("hmy");
    }

    /**
     * Only the gateway URL is taken from the ticket; null leaves it unchanged.
     */
    public final void update(@Nullable TicketResponse resp) {
        if (resp == null) {
            return;
        }
        socketUrl = resp.gatewayUrl;
    }

    /**
     * Any positive lastWidth counts, including the 1280 default set by get.
     */
    public final boolean isSwitchFromOtherClient() {
        return lastWidth > 0;
    }

    /**
     * Fixed value; width and height are not consulted.
     */
    public final String getRatio() {
        return "16:9";
    }

    /**
     * Returns 16/9 as text, "1.7777777777777777".
     */
    public final String getCommonRatio() {
        return String.valueOf((double) 16 / 9);
    }

    public final MobileAuthData getMobileAuth(String ticket) {
        MobileAuthData od = new MobileAuthData(userId, token, gameCode, width, height, quality,
                DevicesUtils.getDeviceInfo(AppContextHolder.getContext()), liveTicket, preferNetworkOperator, ticket);
        // "auto" becomes "bluray" only in the payload; this.quality keeps "auto".
        if ("auto".equals(od.getQuality())) {
            od.setQuality("bluray");
        }
        return od;
    }

    /**
     * Same fields as getMobileAuth, but with a protocol version in place of operator and ticket,
     * and quality passed unchanged.
     */
    public final AuthData getAuth(int protoVersion) {
        return new AuthData(userId, token, gameCode, width, height, quality,
                DevicesUtils.getDeviceInfo(AppContextHolder.getContext()), liveTicket, protoVersion);
    }

    /**
     * Decided by gameCode, not by the pc flag.
     */
    public boolean isCloudPc() {
        return "cloud_pc".equals(gameCode) || "cloud_pc_high".equals(gameCode);
    }

    public boolean isCloudMobile() {
        return "mobile".equals(gameCode);
    }
}
