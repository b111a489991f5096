package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * Reply of /api/v1/speed_url: where to measure bandwidth and the bandwidth (bits per second) each
 * quality needs at each resolution. bps is the measured bandwidth, set by the launcher.
 */
public class SpeedResponse extends SimpleHttp.Response {
    @SerializedName("speed_url")
    public String speedUrl;

    /** Quality name to the bits per second it needs at 720p, 1080p and 1081 (wide 1080p). */
    @SerializedName("quality")
    public java.util.Map<String, Long> quality720;
    @SerializedName("quality1080")
    public java.util.Map<String, Long> quality1080;
    @SerializedName("quality1081")
    public java.util.Map<String, Long> quality1081;

    /** Least quality needed to play: the game is refused below it unless minBandwidthLimitSwitch. */
    @SerializedName("quality_required")
    public String qualityRequired = "low";

    @SerializedName("min_bandwidth_limit_switch")
    public boolean minBandwidthLimitSwitch;

    public transient long bps;

    private static final String[] QUALITIES = {"bluray", "high", "middle", "low"};

    public long getBytePreSeconds() {
        return bps / 8;
    }

    public String getQuality720() {
        return qualityFor(quality720);
    }

    public String getQuality1080() {
        return qualityFor(quality1080);
    }

    public String getQuality1081() {
        return qualityFor(quality1081);
    }

    /** Best quality the measured bandwidth allows at resolutionType ("1280*720"...). */
    public String getQuality(String resolutionType) {
        switch (ResolutionType.of(resolutionType)) {
            case P1080:
                return getQuality1080();
            case P1081:
                return getQuality1081();
            default:
                return getQuality720();
        }
    }

    public boolean isNetworkQualitySupportGaming() {
        return isNetworkQualitySupportGaming(ResolutionType.P720.getRes());
    }

    /** Whether the measured bandwidth reaches the required quality at resolutionType. */
    public boolean isNetworkQualitySupportGaming(String resolutionType) {
        String quality = getQuality(resolutionType);
        if (quality == null) {
            return false;
        }
        return rank(quality) <= rank(qualityRequired == null ? "low" : qualityRequired);
    }

    private String qualityFor(java.util.Map<String, Long> needs) {
        if (needs == null || bps <= 0) {
            return null;
        }
        for (String quality : QUALITIES) {
            Long need = needs.get(quality);
            if (need != null && bps >= need) {
                return quality;
            }
        }
        return null;
    }

    private static int rank(String quality) {
        for (int i = 0; i < QUALITIES.length; i++) {
            if (QUALITIES[i].equals(quality)) {
                return i;
            }
        }
        return QUALITIES.length;
    }

    @Override
    public String toString() {
        return "SpeedResponse(speedUrl=" + speedUrl + ", bps=" + bps + ")";
    }
}
