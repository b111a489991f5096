package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.latency.UdpResult;

/**
 * One game-server region from /api/v2/media-servers, with how to test the network to it (HTTPS
 * ping url, or UDP targets scored per network operator) and the results once tested.
 */
public class MediaServerResponse extends SimpleHttp.Response {

    /** The reply's list. */
    public static class MediaServerResponses extends ArrayList<MediaServerResponse> {
    }

    @SerializedName("region")
    public String region;
    @SerializedName("region_name")
    public String regionName;
    @SerializedName("ping_url")
    public String pingUrl;
    /** One UDP target per network operator, in operator order. */
    @SerializedName("udp_ip")
    public String[] udpIp;
    @SerializedName("udp_port")
    public String udpPort;
    /** "udp" or "ping". */
    @SerializedName("network_test_method")
    public String networkTestMethod;
    /** "width*height". */
    @SerializedName("resolution_type")
    public String resolutionType;
    @SerializedName("is_1080")
    public boolean is1080;
    @SerializedName("no_speed_test")
    public boolean noSpeedTest;
    /** Largest latency (ms) that passes. */
    @SerializedName("delay_threshold")
    public long delayThreshold = 100;
    /** Least score that passes (UDP). */
    @SerializedName("score_threshold")
    public int scoreThreshold = 60;
    /** Largest loss rate (0 to 1) that passes. */
    @SerializedName("loss_threshold")
    public double lossThreshold = 0.05;

    /** Measured latency, -1 until tested. */
    public transient long latencyMs = -1;
    /** Measured loss rate, -1 until tested. */
    public transient double lossRate = -1;
    public transient int maxScore = -1;
    public transient boolean bandwidthSupport1080;
    private transient List<Integer> scores;
    private transient List<String> rawData;

    public boolean isUdpTest() {
        return "udp".equals(networkTestMethod);
    }

    public boolean latencyPass() {
        return latencyMs >= 0 && latencyMs <= delayThreshold;
    }

    public boolean isDelayPass() {
        return latencyPass();
    }

    public boolean pckLossPass() {
        return lossRate >= 0 && lossRate <= lossThreshold;
    }

    public boolean isScorePass() {
        return maxScore >= 0 && maxScore >= scoreThreshold;
    }

    public boolean pass() {
        return isUdpTest() ? isScorePass() : latencyPass();
    }

    public boolean isHmyRegion() {
        return region != null && region.startsWith("hmy");
    }

    public boolean isHszRegion() {
        return region != null && region.startsWith("hsz");
    }

    public boolean isAliRegion() {
        return region != null && region.startsWith("ali");
    }

    /** Regions of the partner SDK, tested by that SDK. */
    public boolean isObreVoRegion() {
        return region != null && region.startsWith("wl_");
    }

    public List<Integer> getScores() {
        return scores;
    }

    public List<String> getRawData() {
        return rawData;
    }

    /** Operator index of the best score; -1 before a UDP test. */
    public int getMaxScoreIndex() {
        if (scores == null) {
            return -1;
        }
        int best = -1;
        for (int i = 0; i < scores.size(); i++) {
            if (best < 0 || scores.get(i) > scores.get(best)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Takes this region's UDP results ("ip:port" keys) from data; false when none of its targets
     * is in data. Latency and loss come from the best-scoring target.
     */
    public boolean updateUdpRet(Map<String, UdpResult> data) {
        if (udpIp == null || udpIp.length == 0) {
            return false;
        }
        ArrayList<Integer> newScores = new ArrayList<>();
        ArrayList<String> raw = new ArrayList<>();
        boolean matched = false;
        UdpResult best = null;
        for (String ip : udpIp) {
            UdpResult result = data.get(ip + ":" + udpPort);
            if (result == null) {
                newScores.add(0);
                raw.add("");
                continue;
            }
            matched = true;
            newScores.add(result.score());
            raw.add(result.toString());
            if (best == null || result.score() > best.score()) {
                best = result;
            }
        }
        if (!matched) {
            return false;
        }
        scores = newScores;
        rawData = raw;
        maxScore = best.score();
        latencyMs = best.latencyMs;
        lossRate = best.lossRate;
        return true;
    }

    private static boolean isList(Object servers) {
        return servers instanceof List && !((List<?>) servers).isEmpty();
    }

    /** True when every server is a partner-SDK region (so no own region to test). */
    public static boolean isNoCGRegion(Object servers) {
        if (!isList(servers)) {
            return false;
        }
        for (Object item : (List<?>) servers) {
            if (!((MediaServerResponse) item).isObreVoRegion()) {
                return false;
            }
        }
        return true;
    }

    /** True when no server asks for a bandwidth test. */
    public static boolean isNoTestBandwidthRegion(Object servers) {
        if (!isList(servers)) {
            return false;
        }
        for (Object item : (List<?>) servers) {
            if (!((MediaServerResponse) item).noSpeedTest) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasObreVoRegion(Object servers) {
        if (!isList(servers)) {
            return false;
        }
        for (Object item : (List<?>) servers) {
            if (((MediaServerResponse) item).isObreVoRegion()) {
                return true;
            }
        }
        return false;
    }

    /** The resolution of region's server; null if absent. */
    public static String getResolutionType(List<MediaServerResponse> servers, String region) {
        if (servers == null || region == null) {
            return null;
        }
        for (MediaServerResponse server : servers) {
            if (region.equals(server.region)) {
                return server.resolutionType;
            }
        }
        return null;
    }

    /** The regions in list order (best first once sorted). */
    public static List<String> getRegion(List<MediaServerResponse> servers) {
        ArrayList<String> regions = new ArrayList<>();
        if (servers != null) {
            for (MediaServerResponse server : servers) {
                if (server.region != null && !regions.contains(server.region)) {
                    regions.add(server.region);
                }
            }
        }
        return regions;
    }

    @Override
    public String toString() {
        return "MediaServer(region=" + region + ", latency=" + latencyMs + ", score=" + maxScore + ")";
    }
}
