// Stand-in for the WebRTC fork's SDP holder (org.webrtcncg.SessionDescription), which is not served.
package org.webrtcncg;

public class SessionDescription {
    public enum Type { OFFER, PRANSWER, ANSWER }

    /** The type. */
    public final Type a;
    /** The SDP text. */
    public final String b;

    public SessionDescription(Type type, String description) {
        this.a = type;
        this.b = description;
    }
}
