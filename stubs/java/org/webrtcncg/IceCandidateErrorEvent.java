// Stand-in for the WebRTC fork's IceCandidateErrorEvent (org.webrtcncg), which is not served. The stand-in carries no
// media, so none is ever created; callers only name the type.
package org.webrtcncg;

public class IceCandidateErrorEvent {
}
