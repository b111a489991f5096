package com.netease.android.cloudgame.plugin.export.data;

import android.os.SystemClock;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * The signed-in user, as GET /api/v2/users/@me answers. Times are in seconds.
 */
public final class UserInfoResponse extends SimpleHttp.Response {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("account")
    public String account;
    @SerializedName("user_level")
    public int userLevel;
    @SerializedName("growth_value")
    public Integer growthValue = 0;
    @SerializedName("is_vip")
    public boolean vip;
    @SerializedName("is_mini_vip")
    public boolean miniVip;
    @SerializedName("is_pc_vip")
    public boolean pcVip;
    /** VIP time left. */
    @SerializedName("mobile_vip_time")
    public long mobileVipTime;
    /** When VIP ends, in seconds since the epoch. */
    @SerializedName("mobile_vip_end_time")
    public long mobileVipEndTime;
    @SerializedName("mobile_free_time")
    public long mobileFreeTime;
    @SerializedName("free_time_left")
    public long free_time_left;
    @SerializedName("pc_free_time_left")
    public long pcFreeTimeLeft;
    /** Paid play time left. */
    @SerializedName("m_pay_time")
    public long m_pay_time;
    /** The VIP expiry text shown in the menus. */
    @SerializedName("menu_vip_info_mobile")
    public String menuVipInfoMobile = "";
    /** The same in short, for languages other than Chinese. */
    @SerializedName("menu_vip_short_info_mobile")
    public String menuVipShortInfoMobile = "";
    @SerializedName("is_free")
    public boolean free;
    @SerializedName("is_awards")
    public boolean awards;
    /** Whether the user may play in blu-ray quality. */
    @SerializedName("bluray")
    public boolean bluray;
    /** The game being played, or null. */
    @SerializedName("game_playing")
    public PlayingGame GamePlaying;
    /** Socket address of the game being played. */
    @SerializedName("gateway_url")
    public String gatewayUrl;
    /** The game being played is shutting down. */
    @SerializedName("is_game_exiting")
    public boolean gameExiting;
    @SerializedName("is_realname")
    public boolean isRealNamed;
    @SerializedName("is_adult")
    public Boolean isAdult = Boolean.FALSE;
    @SerializedName("is_debug")
    public Boolean isDebug = Boolean.FALSE;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("daily_award_free_time")
    public long dailyAwardFreeTime;
    @SerializedName("chat_room_text_color")
    public String chatRoomTextColor;
    @SerializedName("yunxin_im_account")
    public YunXinIMAccount yunXinIMAccount;

    public boolean isVip() {
        return vip;
    }

    public boolean isMiniVip() {
        return miniVip;
    }

    public boolean isPcVip() {
        return pcVip;
    }

    public long getMobileVipTime() {
        return mobileVipTime;
    }

    public long getMobileFreeTime() {
        return mobileFreeTime;
    }

    public String getAccount() {
        return account;
    }

    public String getMenuVipInfoMobile() {
        return menuVipInfoMobile;
    }

    public String getMenuVipShortInfoMobile() {
        return menuVipShortInfoMobile;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isAwards() {
        return awards;
    }

    public boolean isGameExiting() {
        return gameExiting;
    }

    /** A game the user is playing. */
    public static final class PlayingGame {
        @SerializedName("game_code")
        public String gameCode;
        @SerializedName("game_type")
        public String gameType;
        @SerializedName("region")
        public String region;
        @SerializedName("region_name")
        public String regionName;
        @SerializedName("resolution")
        public Resolution resolution;
        @SerializedName("last_resolution")
        public Resolution lastResolution;
        /** Seconds played when the server answered. */
        @SerializedName("played_seconds")
        public long playedSeconds;
        /** SystemClock.elapsedRealtime() when this was read. */
        public transient long updateElapsed = SystemClock.elapsedRealtime();
    }

    public static final class Resolution {
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
    }

    /** The user's instant-messaging account. */
    public static final class YunXinIMAccount {
        @SerializedName("account")
        public String account;
        @SerializedName("account_id")
        public String accountId;
        @SerializedName("token")
        public String token;
    }
}
