/*
 * Acts as both the peer connection observer and an SDP observer, turning selected events into
 * debug lines under the RTCClient tag. It logs removed ICE candidates, track and data channel
 * arrival, changes in whether the connection is receiving, renegotiation requests, and the success
 * or failure of creating and setting SDP. Signaling, ICE connection and gathering state changes,
 * new candidates, and stream add or remove events are accepted and ignored. No state is kept, so
 * one instance can serve several connections.
 */
package app.rtc.client2;

import app.rtc.client.AppLogger;

import org.webrtcncg.DataChannel;
import org.webrtcncg.IceCandidate;
import org.webrtcncg.MediaStream;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.RtpReceiver;
import org.webrtcncg.SdpObserver;
import org.webrtcncg.SessionDescription;

public class PeerConnectionLogger implements PeerConnection.Observer, SdpObserver {
    /**
     * Left empty: locally gathered candidates are neither logged nor passed on from this observer.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        // Writes one log line per removed candidate, with the four fields joined without
        // separators; an empty array logs nothing.
        for (IceCandidate iceCandidate : iceCandidates) {
            AppLogger.settings().d("RTCClient", "onIceCandidatesRemoved:" + iceCandidate.c +  iceCandidate.a
                    + iceCandidate.d + iceCandidate.b);
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        AppLogger.settings().d("RTCClient", "onAddTrack");
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        AppLogger.settings().d("RTCClient", "onIceConnectionReceivingChange：" + receiving);
    }
    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        AppLogger.settings().d("RTCClient", "onDataChannel");
    }

    @Override
    public void onRenegotiationNeeded() {
        AppLogger.settings().d("RTCClient", "onRenegotiationNeeded");
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        AppLogger.settings().d("RTCClient", "onCreateSuccess:" + sessionDescription.b);
    }

    @Override
    public void onSetSuccess() {
        AppLogger.settings().d("RTCClient", "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String s) {
        // Only the label is logged here; the failure text passed in is not included, unlike in
        // onSetFailure.
        AppLogger.settings().d("RTCClient", "onCreateFailure");
    }

    @Override
    public void onSetFailure(String s) {
        AppLogger.settings().d("RTCClient", "onSetFailure" + s);
    }
}
