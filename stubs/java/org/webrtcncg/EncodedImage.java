// Stand-in for the WebRTC fork's encoded frame (org.webrtcncg.EncodedImage), which is not served.
package org.webrtcncg;

public class EncodedImage {
    public enum FrameType { EmptyFrame, VideoFrameKey, VideoFrameDelta }
}
