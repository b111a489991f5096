// Stand-in for the WebRTC fork's stats callback (org.webrtcncg.RTCStatsCollectorCallback), which is not served.
package org.webrtcncg;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
