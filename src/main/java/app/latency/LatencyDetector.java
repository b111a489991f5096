/*
 * Both methods run their work on TaskExecutor and post a single callback to the main handler once
 * all targets are done, so the caller receives the whole map at once. detectHttps times the
 * connection plus the response code for each url, and a url that throws is skipped. detectUdp uses
 * one socket for all targets and sends five numbered probes to each, waiting for a matching echo.
 * It reports the mean latency of the echoed probes and the share that was lost. Any exception
 * other than a probe timeout ends the whole UDP run, and later targets are left out of the map.
 */
package app.latency;

import com.netease.android.cloudgame.application.CGApp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.log.Logger;
import app.task.TaskExecutor;

/**
 * Measures latency to game servers off the main thread and reports on the main thread: HTTPS by
 * timing a request to each ping url, UDP by sending probes to each "ip:port" and timing the
 * echoes.
 */
public final class LatencyDetector {
    private static final String TAG = "LatencyDetector";
    /**
     * Number of probes sent to each UDP target.
     */
    private static final int PROBES = 5;
    /**
     * Timeout in ms for each HTTPS connect and read and for each UDP echo; it is also the latency
     * reported for a target that never answered.
     */
    private static final int TIMEOUT_MS = 1000;

    public interface UdpCallback {
        void onResult(Map<String, UdpResult> results, Exception error);
    }

    public interface HttpsCallback {
        void onResult(Map<String, Long> latencies);
    }

    private LatencyDetector() {
    }

    /** Latency (ms) per url; a url that cannot be reached is left out. */
    public static void detectHttps(final Set<String> urls, final HttpsCallback callback) {
        TaskExecutor.execute(() -> {
            final HashMap<String, Long> result = new HashMap<>();
            for (String url : urls) {
                try {
                    long start = System.nanoTime();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.getResponseCode();
                    connection.disconnect();
                    // Elapsed nanoseconds become whole milliseconds; 45,300,000 ns gives 45.
                    result.put(url, (System.nanoTime() - start) / 1000000L);
                } catch (Exception e) {
                    Logger.warn(TAG, "ping " + url + " failed: " + e);
                }
            }
            // The map is handed over only after the loop ends, and the worker does not touch it
            // again.
            CGApp.getMainHandler().post(() -> callback.onResult(result));
        }, null);
    }

    /** Result per "ip:port" target; error is the first failure that stopped probing, if any. */
    public static void detectUdp(final Set<String> targets, final UdpCallback callback) {
        TaskExecutor.execute(() -> {
            final HashMap<String, UdpResult> result = new HashMap<>();
            Exception error = null;
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(TIMEOUT_MS);
                for (String target : targets) {
                    // The target is split at its last colon, so "host:9000" gives host "host" and
                    // port 9000; a target without a colon throws and ends the run.
                    int colon = target.lastIndexOf(':');
                    InetSocketAddress address = new InetSocketAddress(target.substring(0, colon),
                            Integer.parseInt(target.substring(colon + 1)));
                    int received = 0;
                    long total = 0;
                    for (int i = 0; i < PROBES; i++) {
                        // Each probe carries its own index, so a late echo of an earlier probe
                        // does not match.
                        byte[] data = ("ping" + i).getBytes();
                        long start = System.nanoTime();
                        try {
                            socket.send(new DatagramPacket(data, data.length, address));
                            DatagramPacket reply = new DatagramPacket(new byte[64], 64);
                            // Reset for every probe, because the wait loop below shrinks the
                            // timeout.
                            socket.setSoTimeout(TIMEOUT_MS);
                            while (true) {
                                reply.setLength(64);
                                socket.receive(reply);
                                // Only a reply from the target that carries the same bytes ends
                                // the wait; any other packet is skipped.
                                if (address.equals(reply.getSocketAddress()) && Arrays.equals(data,
                                        Arrays.copyOf(reply.getData(), reply.getLength()))) {
                                    break;
                                }
                                // With 700 ms already spent, the next receive gets 300 ms; once no
                                // time is left, the probe counts as lost.
                                long remaining = TIMEOUT_MS - (System.nanoTime() - start) / 1000000L;
                                if (remaining <= 0) {
                                    throw new SocketTimeoutException();
                                }
                                socket.setSoTimeout((int) remaining);
                            }
                            // The measured time includes the send and any packets that were
                            // skipped.
                            total += (System.nanoTime() - start) / 1000000L;
                            received++;
                        } catch (SocketTimeoutException e) {
                            // counted as lost
                        }
                    }
                    // The mean is taken over echoed probes only: 3 echoes totalling 90 ms give 30
                    // ms with loss (5-3)/5 = 0.4, and no echo gives 1000 ms with loss 1.0.
                    long latency = received == 0 ? TIMEOUT_MS : total / received;
                    result.put(target, new UdpResult(latency, (PROBES - received) / (double) PROBES));
                }
            } catch (Exception e) {
                Logger.warn(TAG, "udp detect failed: " + e);
                error = e;
            }
            // Copied into a final local so the posted lambda can use it.
            final Exception failure = error;
            CGApp.getMainHandler().post(() -> callback.onResult(result, failure));
        }, null);
    }
}
