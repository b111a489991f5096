/*
 * Helpers that interpret media server responses around a latency test. The first response decides
 * the mode and the test method; measured maps are written back into each response in place, and
 * pass checks and sorting then read those updated fields. A chosen region's best index is looked
 * up from the same responses.
 */
package app.gaming.launch;

import app.latency.UdpResult;
import app.log.Logger;

import com.netease.android.cloudgame.gaming.net.MediaServerResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkTestUtils {

    /**
     * Comparator chosen by an order code: 0 sorts by maxScore, highest first, and 1 by latencyMs,
     * lowest first. Any other code makes compare throw NullPointerException, as does a null
     * element.
     */
    public static final class LatencyComparator<T> implements Comparator<T> {
        public static final LatencyComparator SCORE_DESC = new LatencyComparator(0);
        public static final LatencyComparator LATENCY_ASC = new LatencyComparator(1);
        public final int order;

        @Override
        public int compare(T t, T t2) {
            int i = this.order;
            if (i == 0) {
                MediaServerResponse mediaServerResponse = (MediaServerResponse) t;
                MediaServerResponse mediaServerResponse2 = (MediaServerResponse) t2;
                if (mediaServerResponse == null) {
                    Intrinsics.throwNpe("o1");
                    throw null;
                } else if (mediaServerResponse2 != null) {
                    // Reversed subtraction puts higher scores first: scores 80 and 60 give 60 - 80
                    // = -20, so the 80 entry sorts ahead.
                    return (int) (mediaServerResponse2.maxScore - mediaServerResponse.maxScore);
                } else {
                    Intrinsics.throwNpe("o2");
                    throw null;
                }
            } else if (i == 1) {
                MediaServerResponse mediaServerResponse3 = (MediaServerResponse) t;
                MediaServerResponse mediaServerResponse4 = (MediaServerResponse) t2;
                if (mediaServerResponse3 == null) {
                    Intrinsics.throwNpe("o1");
                    throw null;
                } else if (mediaServerResponse4 != null) {
                    // Latencies 30 and 50 give -20, so the 30 ms entry sorts ahead.
                    return (int) (mediaServerResponse3.latencyMs - mediaServerResponse4.latencyMs);
                } else {
                    Intrinsics.throwNpe("o2");
                    throw null;
                }
            } else {
                throw null;
            }
        }

        public LatencyComparator(int i) {
            this.order = i;
        }
    }

    /**
     * Returns the max-score index of the first response whose region equals the given one, and -1
     * for a null or empty list or no match; a null region throws NullPointerException.
     */
    public static final int findBestRegionIndex(List<? extends MediaServerResponse> list, String str) {
        if (str == null) {
            Intrinsics.throwNpe("region");
            throw null;
        } else if (list == null || list.isEmpty()) {
            return -1;
        } else {
            for (MediaServerResponse mediaServerResponse : list) {
                if (Intrinsics.areEqual(str, mediaServerResponse.region)) {
                    return mediaServerResponse.getMaxScoreIndex();
                }
            }
            return -1;
        }
    }

    /**
     * The list must be non-null; the first entry's method is used, and "ping" covers both an empty
     * list and a null method.
     */
    public static final String getNetworkTestMethod(List<? extends MediaServerResponse> list) {
        if (!list.isEmpty()) {
            String str = ((MediaServerResponse) CollectionsKt.first(list)).networkTestMethod;
            return str != null ? str : "ping";
        }
        return "ping";
    }

    public static final boolean hasPassedResponse(List<? extends MediaServerResponse> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (MediaServerResponse mediaServerResponse : list) {
            if (mediaServerResponse.pass()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first response decides the mode, so a mixed list is judged by its head.
     */
    public static final boolean isUdpTestMode(List<? extends MediaServerResponse> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        return ((MediaServerResponse) CollectionsKt.first(list)).isUdpTest();
    }

    /**
     * Sorts in place, by score in UDP mode and by latency otherwise; null or empty lists are left
     * alone.
     */
    public static final void sortByLatency(List<? extends MediaServerResponse> list) {
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, isUdpTestMode(list) ? LatencyComparator.SCORE_DESC : LatencyComparator.LATENCY_ASC);
        }
    }

    /**
     * Writes UDP results into every response and returns true when at least one response found no
     * matching data; a null map throws, and a null or empty list gives false.
     */
    public static final boolean applyUdpResults(List<? extends MediaServerResponse> list, Map<String, UdpResult> map) {
        if (map == null) {
            Intrinsics.throwNpe("data");
            throw null;
        } else if (list == null || list.isEmpty()) {
            return false;
        } else {
            boolean z = false;
            for (MediaServerResponse mediaServerResponse : list) {
                if (!mediaServerResponse.updateUdpRet(map)) {
                    Logger.info("no udp data match", mediaServerResponse);
                    z = true;
                }
            }
            return z;
        }
    }

    /**
     * Copies measured latency into each response whose ping URL is in the map, and records the URL
     * in the cache only when that response passes its latency check. Returns true if any non-empty
     * URL was missing from the map; empty URLs are skipped without affecting the result.
     */
    public static final boolean fillLatencyFromCache(List<? extends MediaServerResponse> list, Map<String, Long> map, HashMap<String, Long> hashMap) {
        if (map == null) {
            Intrinsics.throwNpe("data");
            throw null;
        } else if (list == null || list.isEmpty()) {
            return false;
        } else {
            boolean z = false;
            for (MediaServerResponse mediaServerResponse : list) {
                String str = mediaServerResponse.pingUrl;
                if (str == null || str.length() == 0) {
                    Logger.info("not valid ping url,skipping");
                } else if (!map.containsKey(str)) {
                    Logger.debug("find url not in cache", str);
                    z = true;
                } else {
                    Long l = map.get(str);
                    // A key present with a null value leaves the response untouched and does not
                    // count as missing.
                    if (l != null) {
                        long latency = mediaServerResponse.latencyMs = l.longValue();
                        if (hashMap != null && mediaServerResponse.latencyPass()) {
                            hashMap.put(str, latency);
                        }
                    }
                }
            }
            return z;
        }
    }
}
