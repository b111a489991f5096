package app.rtc.client;

import app.rtc.client2.TaggedSdpLogger;

import org.webrtcncg.PeerConnection;
import org.webrtcncg.SessionDescription;

/**
 * Follows creating the answer: keeps its SDP as the client's local SDP and sets it as the local
 * description, which starts candidate gathering.
 */
public class AnswerSdpObserver extends TaggedSdpLogger {
    public final RtcClient client;

    public AnswerSdpObserver(RtcClient client, String tag) {
        super(tag);
        this.client = client;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        super.onCreateSuccess(sessionDescription);
        client.localSdp = sessionDescription.b;
        PeerConnection peerConnection = client.peerConnection;
        if (peerConnection != null) {
            peerConnection.nativeSetLocalDescription(new TaggedSdpLogger("setLocal"), sessionDescription);
        }
    }
}
