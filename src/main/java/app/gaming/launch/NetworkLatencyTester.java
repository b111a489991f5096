/*
 * Measures latency to media servers and reports back through a callback. The list's first entry
 * picks the mode: UDP probing of ip:port targets, or HTTPS probing of ping URLs. Each mode gathers
 * its targets into an ordered, duplicate-free set, runs the detector, writes results into the same
 * response objects, then calls the callback with the list and whether any entry passes. UDP
 * results also build up in a map across runs, and passing HTTPS latencies are kept in a cache.
 */
package app.gaming.launch;

import com.netease.android.cloudgame.gaming.net.MediaServerResponse;

import app.latency.LatencyDetector;
import app.latency.UdpResult;
import app.log.Logger;
import app.task.TaskExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class NetworkLatencyTester {
    /**
     * URL to latency for HTTPS probes that passed; each HTTPS run adds to it and this class does
     * not clear it.
     */
    public final HashMap<String, Long> latencyCache = new HashMap<>();
    /**
     * Merged UDP results keyed by target; later runs overwrite equal keys and keep the rest.
     */
    public final Map<String, UdpResult> udpResults = new HashMap<>();

    public interface LatencyCallback {
        void onComplete(List<MediaServerResponse> list, boolean z);
    }

    public void runLatencyDetect(final List<MediaServerResponse> list, final LatencyCallback latencyCallback) {
        LinkedHashSet linkedHashSet;
        if (NetworkTestUtils.isUdpTestMode(list)) {
            Logger.debug("NetworkTestHandler", "start udp latency detect");
            if (list == null || list.isEmpty()) {
                linkedHashSet = new LinkedHashSet();
            } else {
                linkedHashSet = new LinkedHashSet();
                // A server with two IPs and port 9000 yields two ip:9000 entries, and the same
                // target from several servers collapses into one.
                for (MediaServerResponse mediaServerResponse : list) {
                    String[] strArr = mediaServerResponse.udpIp;
                    if (strArr != null && !(strArr.length == 0)) {
                        String[] strArr2 = mediaServerResponse.udpIp;
                        if (strArr2 != null) {
                            for (String str : strArr2) {
                                if (str != null && str.length() != 0) {
                                    String udpPort = mediaServerResponse.udpPort;
                                    // Skipped when the port is null or blank.
                                    if (udpPort != null && !kotlin.text.StringsKt.isBlank(udpPort)) {
                                        linkedHashSet.add(str + ":" + mediaServerResponse.udpPort);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The callback gets the same list, updated in place by the results step, plus whether
            // any entry now passes.
            LatencyDetector.detectUdp(linkedHashSet, (map, exception) -> {
                Logger.debug("NetworkTestHandler", "start latency detect end");
                NetworkTestUtils.applyUdpResults(list, map);
                this.udpResults.putAll(map);
                latencyCallback.onComplete(list, NetworkTestUtils.hasPassedResponse(list));
            });
            return;
        }
        Logger.debug("NetworkTestHandler", "start https latency detect");
        if (list == null || list.isEmpty()) {
            linkedHashSet = new LinkedHashSet();
        } else {
            linkedHashSet = new LinkedHashSet();
            Iterator<MediaServerResponse> it = list.iterator();
            while (it.hasNext()) {
                // Only non-empty ping URLs become HTTPS targets.
                String str2 = it.next().pingUrl;
                if (str2 != null) {
                    if (str2.length() > 0) {
                        linkedHashSet.add(str2);
                    }
                }
            }
        }
        LatencyDetector.detectHttps(linkedHashSet, map -> {
            Logger.debug("NetworkTestHandler", "start latency detect end");
            // Measured latencies are copied into the responses, and passing ones into
            // latencyCache, before the callback runs.
            NetworkTestUtils.fillLatencyFromCache(list, map, this.latencyCache);
            latencyCallback.onComplete(list, NetworkTestUtils.hasPassedResponse(list));
        });
    }

    // Levels follow android.util.Log: 6 error, 4 info, 2 verbose
    public static void logByLevel(int i, Object... objArr) {
        // Any other level, such as 3 or 5, logs nothing.
        if (i == 6) {
            Logger.error(objArr);
        } else if (i == 4) {
            Logger.info(objArr);
        } else if (i == 2) {
            Logger.verbose(objArr);
        }
    }

    public static void postTask(final Runnable runnable, final String str) {
        // Runs the task on the shared default executor under the given name.
        TaskExecutor.DEFAULT.execute(str, runnable, null);
    }
}
