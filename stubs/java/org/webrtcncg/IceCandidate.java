// Stand-in for the WebRTC fork's ICE candidate value (org.webrtcncg.IceCandidate), which is not served.
package org.webrtcncg;

public class IceCandidate {
    /** Media stream id. */
    public final String a;
    /** Media line index. */
    public final int b;
    /** Candidate line. */
    public final String c;
    /** Server URL, empty for local candidates. */
    public final String d;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this(sdpMid, sdpMLineIndex, sdp, "");
    }

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp, String serverUrl) {
        this.a = sdpMid;
        this.b = sdpMLineIndex;
        this.c = sdp;
        this.d = serverUrl;
    }

    @Override
    public String toString() {
        return a + ":" + b + ":" + c + ":" + d;
    }
}
