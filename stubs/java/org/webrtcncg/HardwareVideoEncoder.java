// Stand-in for the WebRTC fork's MediaCodec encoder (org.webrtcncg.HardwareVideoEncoder), which is
// not served. Callers only set its two process-wide switches, which are kept here.
package org.webrtcncg;

public class HardwareVideoEncoder {
    public static volatile boolean K;
    public static volatile boolean L;
}
