// Stand-in for the WebRTC fork's frame consumer (org.webrtcncg.VideoSink), which is not served.
package org.webrtcncg;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
