/*
 * Turns an array of WebRTC stats reports into one StatsSnapshot and hands it to the session's
 * stats callback. Each report is routed by its type: video ssrc entries that carry bytesReceived
 * supply frame rates, byte and packet counts, codec names, resolution and delay timings; the
 * active candidate pair supplies round-trip latency; VideoBwe reports are scanned for an
 * ncgRtcpRtt entry. Values arrive as strings and are parsed through the snapshot's helpers. When
 * later reports match, they overwrite fields filled by earlier ones in the same snapshot.
 */
package app.rtc.monitor;

import app.rtc.client.RtcSession;

import org.webrtcncg.StatsObserver;
import org.webrtcncg.StatsReport;

public final class StatsCallbackAdapter implements StatsObserver {
    public final RtcSession.StatsCallback callback;

    public StatsCallbackAdapter(RtcSession.StatsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(StatsReport[] reports) {
        // With no callback there is nowhere to deliver the result, so no snapshot is built.
        if (callback == null) return;

        // A fresh snapshot is built on every call, so nothing carries over from one stats poll to
        // the next.
        StatsSnapshot snapshot = new StatsSnapshot();
        // A null or empty array still produces a callback, but valid stays unset.
        if (reports != null && reports.length != 0) {
            for (StatsReport report : reports) {
                // Reports with no values are skipped before their type is even checked.
                if (report.values == null || report.values.length == 0) {
                    continue;
                }

                if ("ssrc".equals(report.type)) {
                    boolean isVideo = false;
                    boolean hasBytesReceived = false;
                    // Numeric fields stay null when their entry is absent and are parsed only
                    // later; codec and size strings start empty, so the snapshot gets an empty
                    // string rather than null for them.
                    String bytesReceived = null;
                    String packetsLost = null;
                    String packetsReceived = null;
                    String nacksSent = null;
                    String googFrameRateInput = null;
                    String googFrameRateDecoded = null;
                    String googFrameRateOutput = null;
                    String codecName = "";
                    String googCodecName = "";
                    String frameHeight = "";
                    String frameWidth = "";
                    String googCurrentDelayMs = null;
                    String googDecodeMs = null;
                    String googJitterBufferMs = null;

                    // Every value is visited; if a name appears twice, the later value wins.
                    for (StatsReport.Value value : report.values) {
                        // A mediaType other than video leaves isVideo false, so audio ssrc reports
                        // are collected but then ignored.
                        if ("mediaType".equals(value.name)) {
                            if ("video".equals(value.value)) {
                                isVideo = true;
                            }
                        } else if ("googFrameRateReceived".equals(value.name)) {
                            googFrameRateInput = value.value;
                        } else if ("googFrameRateDecoded".equals(value.name)) {
                            googFrameRateDecoded = value.value;
                        } else if ("googFrameRateOutput".equals(value.name)) {
                            googFrameRateOutput = value.value;
                        } else if ("bytesReceived".equals(value.name)) {
                            bytesReceived = value.value;
                            hasBytesReceived = true;
                        } else if ("packetsLost".equals(value.name)) {
                            packetsLost = value.value;
                        } else if ("packetsReceived".equals(value.name)) {
                            packetsReceived = value.value;
                        } else if ("googNacksSent".equals(value.name)) {
                            nacksSent = value.value;
                        } else if ("codecImplementationName".equals(value.name)) {
                            codecName = value.value;
                        } else if ("googCodecName".equals(value.name)) {
                            googCodecName = value.value != null ? value.value : "";
                        } else if ("googFrameHeightReceived".equals(value.name)) {
                            frameHeight = value.value != null ? value.value : "";
                        } else if ("googFrameWidthReceived".equals(value.name)) {
                            frameWidth = value.value != null ? value.value : "";
                        } else if ("googCurrentDelayMs".equals(value.name)) {
                            googCurrentDelayMs = value.value;
                        } else if ("googDecodeMs".equals(value.name)) {
                            googDecodeMs = value.value;
                        } else if ("googJitterBufferMs".equals(value.name)) {
                            googJitterBufferMs = value.value;
                        }
                    }

                    // Only a report that is both video and has a bytesReceived entry fills the
                    // snapshot; if several reports qualify, the last one in the array wins.
                    if (isVideo && hasBytesReceived) {
                        snapshot.timestampMs = report.timestamp;
                        snapshot.fpsReceived = snapshot.parseNumber(googFrameRateInput);
                        snapshot.fpsDecoded = snapshot.parseNumber(googFrameRateDecoded); // output = decode
                        snapshot.fpsOutput = snapshot.parseNumber(googFrameRateOutput); // render = output
                        // Count fields are parsed with -1 passed as the fallback value, so for
                        // example a report without packetsLost is stored with the fallback rather
                        // than a real count.
                        snapshot.bytesReceived = snapshot.parseLong(bytesReceived, -1L);
                        snapshot.packetsLost = snapshot.parseLong(packetsLost, -1L);
                        snapshot.packetsReceived = snapshot.parseLong(packetsReceived, -1L);
                        snapshot.nackCount = snapshot.parseLong(nacksSent, -1L);
                        // codecImplementationName may have supplied null, which is normalised to
                        // an empty string here.
                        snapshot.decoderName = codecName != null ? codecName : "";
                        snapshot.codecName = googCodecName;
                        snapshot.frameWidth = frameWidth;
                        snapshot.frameHeight = frameHeight;
                        snapshot.currentDelayMs = snapshot.parseNumber(googCurrentDelayMs);
                        snapshot.decodeMs = snapshot.parseNumber(googDecodeMs);
                        snapshot.jitterMs = snapshot.parseNumber(googJitterBufferMs);
                    }

                } else if ("googCandidatePair".equals(report.type)) {

                    boolean isActive = false;
                    String currentRoundTripTime = null;

                    for (StatsReport.Value value : report.values) {
                        if ("googActiveConnection".equals(value.name)) {
                            if ("true".equals(value.value)) {
                                isActive = true;
                            }
                        } else if ("googRtt".equals(value.name)) {
                            currentRoundTripTime = value.value;
                        }
                        // The scan stops once both values are known; an RTT that appears before
                        // the active flag is kept, because the variable lives outside the loop.
                        if (isActive && currentRoundTripTime != null) {
                            break;
                        }
                    }

                    // Inactive pairs, and active pairs without googRtt, leave latencyMs unchanged,
                    // so only an active pair with an RTT sets it.
                    if (!isActive || currentRoundTripTime == null) {
                        continue;
                    }

                    snapshot.latencyMs = snapshot.parseLong(currentRoundTripTime, -1L);

                } else if ("VideoBwe".equals(report.type)) {
                    // Only the first ncgRtcpRtt entry is examined, and the loop ends once it has
                    // been found.
                    for (StatsReport.Value value : report.values) {
                        if ("ncgRtcpRtt".equals(value.name)) {
                            snapshot.parseLong(value.value, -1L);
                            break;
                        }
                    }
                }
            }
            // The snapshot is marked valid whenever the array was non-empty, even if no report
            // matched and no field was filled.
            snapshot.valid = true;
        }
        callback.onStats(snapshot);
    }
}
