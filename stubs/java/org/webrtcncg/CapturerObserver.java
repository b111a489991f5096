// Stand-in for the WebRTC fork's capture sink (org.webrtcncg.CapturerObserver), which is not served.
package org.webrtcncg;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
