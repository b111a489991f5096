// Stand-in for the WebRTC fork's decoder factory interface (org.webrtcncg.VideoDecoderFactory), which is not served.
package org.webrtcncg;

public interface VideoDecoderFactory {
}
