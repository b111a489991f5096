package app.webrtc.bridge;

import org.webrtcncg.CalledByNative;
import org.webrtcncg.CandidatePairChangeEvent;
import org.webrtcncg.IceCandidateErrorEvent;
import org.webrtcncg.MediaStream;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.RtpReceiver;
import org.webrtcncg.RtpTransceiver;

/**
 * PeerConnection.Observer interface default methods.
 *
 * All methods are no-op.
 */
public final class PeerConnectionObserverDefaults {

    /** Default for a PeerConnectionState change. */
    @CalledByNative
    static public void $default$onConnectionChange(PeerConnection.Observer observer, PeerConnection.PeerConnectionState newState) {}


    /** Default for an ICE candidate error. */
    @CalledByNative
    static public void $default$onIceCandidateError(PeerConnection.Observer observer, IceCandidateErrorEvent event) {}

    /** Default for a standardized IceConnectionState change. */
    @CalledByNative
    static public void $default$onStandardizedIceConnectionChange(PeerConnection.Observer observer, PeerConnection.IceConnectionState newState) {}

    /** Default for a selected candidate pair change. */
    @CalledByNative
    static public void $default$onSelectedCandidatePairChanged( PeerConnection.Observer observer,
            CandidatePairChangeEvent event) {}

    /** Default for a new transceiver track. */
    @CalledByNative
    static public void $default$onTrack(PeerConnection.Observer observer, RtpTransceiver transceiver) {}

    /** Default for an added receiver track. */
    @CalledByNative
    static public void $default$onAddTrack(PeerConnection.Observer observer, RtpReceiver receiver,
            MediaStream[] mediaStreams) {}

    /** Default for a removed receiver track. */
    @CalledByNative
    static public void $default$onRemoveTrack(PeerConnection.Observer observer, RtpReceiver receiver) {}
}
