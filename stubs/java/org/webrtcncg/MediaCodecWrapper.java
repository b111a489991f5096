// Stand-in for the WebRTC fork's MediaCodec wrapper interface (org.webrtcncg.MediaCodecWrapper), which is not served.
package org.webrtcncg;

public interface MediaCodecWrapper {
    void releaseOutputBuffer(int index, boolean render);
}
