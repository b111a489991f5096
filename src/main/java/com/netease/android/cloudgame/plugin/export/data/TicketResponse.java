/*
 * Ticket reply for a game session. Gson fills the gateway URL, ticket, expiry, screen, region,
 * game details and both queue lengths and times from JSON. getWidth and getHeight take the
 * lock_detail size when it is positive and otherwise use 1280 by 720. getQuality falls back to
 * "high", and isPort is true only for a "vertical" screen.
 */
package com.netease.android.cloudgame.plugin.export.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

public  class TicketResponse extends SimpleHttp.Response {
    @SerializedName("gateway_url")
    public String gatewayUrl;
    @SerializedName("ticket")
    public String ticket;
    @SerializedName("expires")
    public long expires;
    @SerializedName("screen")
    public String screen;
    @SerializedName("lock_detail")
    public LockDetail lockDetail;



    /**
     * These fields and ticketWidth, ticketHeight, preferOperator and lastWidth have no
     * SerializedName, so Gson matches them by their field names.
     */
    public String quality;
    public long bandwidth;
    @SerializedName("region")
    public String region;
    @SerializedName("region_name")
    public String regionName;
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_icon")
    public String gameIcon;
    @SerializedName("vip_queue_len")
    public int vip_queue_len;
    @SerializedName("vip_queue_time")
    public int vip_queue_time;
    @SerializedName("non_vip_queue_len")
    public int non_vip_queue_len;
    @SerializedName("non_vip_queue_time")
    public int non_vip_queue_time;
    public int ticketWidth;
    public int ticketHeight;
    public int preferOperator = -1;
    public int lastWidth;

    public int getHeight() {
        // Example: a lock_detail height of 1080 returns 1080; a missing lock_detail or a height of
        // 0 returns 720.
        if (lockDetail != null && lockDetail.height > 0) {
            return lockDetail.height;
        }
        return 720;
    }

    public String getQuality() {
        // TextUtils.isEmpty is true for null as well, so a missing quality also returns
        // QUALITY_HIGH.
        if (TextUtils.isEmpty(quality)) {
            return QUALITY_HIGH;
        }
        return quality;
    }

    public int getWidth() {
        if (lockDetail != null && lockDetail.width > 0) {
            return lockDetail.width;
        }
        return 1280;
    }

    public boolean isPort() {
        // Calling equals on the constant makes a null screen give false rather than throw.
        return "vertical".equals(screen);
    }

    public static final String QUALITY_UNKNOWN = "";
    public static final String QUALITY_LOW = "low";
    public static final String QUALITY_MIDDLE = "middle";
    public static final String QUALITY_HIGH = "high";
    public static final String QUALITY_BLURAY = "bluray";


    /**
     * Size taken from lock_detail; its fields stay 0 when absent, which getWidth and getHeight
     * treat as unset.
     */
    public static final class LockDetail extends SimpleHttp.Response {
        @SerializedName("height")
        public int height;

        @SerializedName("width")
        public int width;
    }
}
