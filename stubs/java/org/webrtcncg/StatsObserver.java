// Stand-in for the WebRTC fork's legacy stats callback (org.webrtcncg.StatsObserver), which is not served.
package org.webrtcncg;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
