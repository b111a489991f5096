// Stand-in for the WebRTC fork's encoder factory interface (org.webrtcncg.VideoEncoderFactory), which is not served.
package org.webrtcncg;

public interface VideoEncoderFactory {
    interface VideoEncoderSelector {
    }

    VideoCodecInfo[] getSupportedCodecs();
}
