// Stand-in for the WebRTC fork's SDP result callback (org.webrtcncg.SdpObserver), which is not served.
package org.webrtcncg;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
